/*
 * A bundle entry with an amount, an image link and a description, bound to JSON through its
 * annotated getter and setter pairs; JSON fields the class lacks are skipped.
 */
package com.welrarel.response;

import org.codehaus.jackson.annotate.JsonGetter;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSetter;
import org.codehaus.jackson.annotate.JsonWriteNullProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BundleBean {

	/**
	 * Primitive int: a bundle without amount in the JSON keeps the default 0, so zero cannot be
	 * told apart from a missing value.
	 */
	private int		mAmount;
	private String	mImageUrl;
	private String	mDescription;

	@JsonGetter("amount")
	@JsonWriteNullProperties
	public int getAmount() {
		return mAmount;
	}

	@JsonSetter("amount")
	public void setAmount(int amount) {
		mAmount = amount;
	}

	@JsonGetter("imageUrl")
	@JsonWriteNullProperties
	public String getImageUrl() {
		return mImageUrl;
	}

	@JsonSetter("imageUrl")
	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	@JsonGetter("description")
	@JsonWriteNullProperties
	public String getDescription() {
		return mDescription;
	}

	@JsonSetter("description")
	public void setDescription(String description) {
		mDescription = description;
	}
}
