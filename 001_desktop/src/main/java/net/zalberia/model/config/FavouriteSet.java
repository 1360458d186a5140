/*
 * Keeps the favourite selections for one catalogue, identified by catalogueId, as a JAXB bean
 * nested in the settings document. It can also produce an independent copy of itself.
 */
package net.zalberia.model.config;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;

import net.zalberia.model.roster.Selection;

/**
 * The favourite selections of one catalogue.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FavouriteSet {

	@XmlAttribute
	private String catalogueId;
	@XmlElementWrapper(name = "selections")
	@XmlElement(name = "selection")
	private List<Selection> selections = new ArrayList<Selection>();

	public String getCatalogueId() {
		return catalogueId;
	}

	public void setCatalogueId(String catalogueId) {
		this.catalogueId = catalogueId;
	}

	public List<Selection> getSelections() {
		return selections;
	}

	/**
	 * Makes a copy of this set whose selections are deep copies.
	 *
	 * @return the copy
	 */
	public FavouriteSet copy() {
		// The new instance gets its own empty list from the field initializer, so adding or
		// removing selections on the copy leaves this set's list unchanged. The id string needs no
		// copy because String is immutable. Each element is replaced by what Selection.copy
		// returns, in the same order.
		FavouriteSet copy = new FavouriteSet();
		copy.catalogueId = catalogueId;
		for (Selection selection : selections) {
			copy.selections.add(selection.copy());
		}
		return copy;
	}
}
