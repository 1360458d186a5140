/*
 * Maps a version file whose root version element carries the four int version parts and an
 * installer base URL, all as attributes.
 */
package net.zalberia.model.version;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A program version (major.minor.revision.build) and where its installers are.
 */
@XmlRootElement(name = "version")
@XmlAccessorType(XmlAccessType.FIELD)
public class Version {

	/**
	 * Each part is a primitive int, so an attribute missing from the file loads as 0 rather than
	 * null. For example, a file without a build attribute reads as build 0.
	 */
	@XmlAttribute
	private int major;
	@XmlAttribute
	private int minor;
	@XmlAttribute
	private int revision;
	@XmlAttribute
	private int build;
	/** The base URL of the installers. */
	@XmlAttribute
	private String downloadUrl;

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public int getBuild() {
		return build;
	}

	public void setBuild(int build) {
		this.build = build;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
