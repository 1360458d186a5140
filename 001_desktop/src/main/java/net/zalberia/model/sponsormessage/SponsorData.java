/*
 * Maps the sponsor message file: a root sponsorData element with a countryCode attribute and a
 * wrapped list of sponsorMessage elements, read into SponsorMessage objects.
 */
package net.zalberia.model.sponsormessage;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * The downloaded sponsor messages and the country code they were chosen for.
 */
@XmlRootElement(name = "sponsorData")
@XmlAccessorType(XmlAccessType.FIELD)
public class SponsorData {

	@XmlAttribute
	private String countryCode;
	@XmlElementWrapper(name = "sponsorMessages")
	@XmlElement(name = "sponsorMessage")
	private List<SponsorMessage> sponsorMessages = new ArrayList<SponsorMessage>();

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	/**
	 * Returns the live list, which JAXB fills on load; there is no setter, so callers add to it
	 * directly.
	 */
	public List<SponsorMessage> getSponsorMessages() {
		return sponsorMessages;
	}
}
