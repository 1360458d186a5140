package net.zalberia.model.repository;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A repository index (index.xml): the repository's name and URL and the data files it holds,
 * each as a path relative to the index.
 */
@XmlRootElement(name = "dataIndex")
@XmlAccessorType(XmlAccessType.FIELD)
public class DataIndex {

	@XmlAttribute
	private String name;
	/** Where the index is published (the URL of the .bsi file); may be empty. */
	@XmlAttribute
	private String url;
	@XmlAttribute
	private String description;
	@XmlElementWrapper(name = "dataFiles")
	@XmlElement(name = "dataFile")
	private List<String> dataFiles = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getDataFiles() {
		return dataFiles;
	}
}
