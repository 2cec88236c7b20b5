/*
 * A title and link pair with getters and setters; it is not the help screen class of the same
 * simple name in the newhelp package.
 */
package com.solnefen.vo;

import java.io.Serializable;

/**
 * One support feed entry.
 */
public class Help implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String link;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
