package net.zalberia.model.sponsormessage;

import java.util.Date;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * A sponsor message: an image shown in the roster editor, weighted by its ticket count.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SponsorMessage {

	@XmlAttribute
	private int sponsorMessageId;
	@XmlAttribute
	private int ticketCount;
	/** The last instant the message is shown; null means it never expires. */
	@XmlAttribute
	private Date endDate;
	/** "|"-separated words; the message is shown only when one of them names what is loaded. Empty means always. */
	@XmlAttribute
	private String keywords;
	/** The image file name, inside the sponsor message directory. */
	@XmlAttribute
	private String image;

	public int getSponsorMessageId() {
		return sponsorMessageId;
	}

	public void setSponsorMessageId(int sponsorMessageId) {
		this.sponsorMessageId = sponsorMessageId;
	}

	public int getTicketCount() {
		return ticketCount;
	}

	public void setTicketCount(int ticketCount) {
		this.ticketCount = ticketCount;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
