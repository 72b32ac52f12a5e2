/*
 * Holds one news entry: index, id, category id and title, a top value, headline, introduction,
 * body and publish text. It has getters only, and nothing in the class assigns the fields.
 */
package com.dradetor.mobile.register.common.libary.data;

public class NewsItem {
	private int news_index;
	private int news_id;
	private int category_id;
	private String category_title;
	private int top;
	private String title;
	private String introduction;
	private String description;
	private String publish;
	
	public int getNews_id() {
		return news_id;
	}
	public int getNews_index() {
		return news_index;
	}
	public int getCategory_id() {
		return category_id;
	}
	public String getCategory_title() {
		return category_title;
	}
	public int getTop() {
		return top;
	}
	public String getTitle() {
		return title;
	}
	public String getIntroduction() {
		return introduction;
	}
	public String getDescription() {
		return description;
	}
	public String getPublish() {
		return publish;
	}
}
