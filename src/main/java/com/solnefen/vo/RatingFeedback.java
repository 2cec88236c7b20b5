/*
 * Serializable holder for one feedback submission: keys, rating, frequency, feedback text and six
 * question strings, all public.
 */
package com.solnefen.vo;

import java.io.Serializable;

public class RatingFeedback implements Serializable {
	private static final long serialVersionUID = 1L;
	public String merchantKey;
	public String transactionId;
	public String feedback;
	public String rating;
	public String frequency;
	public String question;
	public String question1;
	public String question2;
	public String question3;
	public String question4;
	public String question5;

}
