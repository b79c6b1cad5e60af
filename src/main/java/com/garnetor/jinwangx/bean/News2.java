/*
 * Serializable record of one news item: its title, summary, content, author, source, times,
 * images, coordinates, counters and a URL. Every field is public and also has a getter and setter,
 * so direct field access and the accessors read and write the same value. Field names start with a
 * capital letter and the accessors follow them, for example Title with getTitle and setTitle.
 */
package com.garnetor.jinwangx.bean;

import java.io.Serializable;
import java.util.List;

public class News2 implements Serializable {
	/**
	 * Pic, Img and NewsImage are three separate image strings; none of them is derived from
	 * another or from PictureArray.
	 */
	public String Pic;

	public String getPic() {
		return Pic;
	}

	public void setPic(String pic) {
		Pic = pic;
	}

	/**
	 * Click and Newscommnum are plain ints with no increment logic here; callers always set the
	 * whole value.
	 */
	public int Click;

	public int getClick() {
		return Click;
	}

	public void setClick(int click) {
		Click = click;
	}

	/**
	 * Longitude and Latitude default to 0.0 when unset, which cannot be told apart from a real
	 * zero coordinate.
	 */
	public double Longitude;

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public double Latitude;

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public int Website;

	public int getWebsite() {
		return Website;
	}

	public void setWebsite(int website) {
		Website = website;
	}

	public int Localhost;

	public int getLocalhost() {
		return Localhost;
	}

	public void setLocalhost(int localhost) {
		Localhost = localhost;
	}

	public String Img;

	public String getImg() {
		return Img;
	}

	public void setImg(String img) {
		Img = img;
	}

	public int Byorder;

	public int getByorder() {
		return Byorder;
	}

	public void setByorder(int byorder) {
		Byorder = byorder;
	}

	public String Color;

	public String getColor() {
		return Color;
	}

	public void setColor(String color) {
		Color = color;
	}

	public String OutTitle;

	public String getOutTitle() {
		return OutTitle;
	}

	public void setOutTitle(String outTitle) {
		OutTitle = outTitle;
	}

	public int Sourcenewid;

	public int getSourcenewid() {
		return Sourcenewid;
	}

	public void setSourcenewid(int sourcenewid) {
		Sourcenewid = sourcenewid;
	}

	public int ID;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String Title;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String Source;

	public String getSource() {
		return Source;
	}

	public void setSource(String source) {
		Source = source;
	}

	/**
	 * DateNum, StrPostTime and PostTime are all strings with no enforced format; they are stored
	 * separately and nothing here keeps them consistent.
	 */
	public String DateNum;

	public String getDateNum() {
		return DateNum;
	}

	public void setDateNum(String dateNum) {
		DateNum = dateNum;
	}

	/**
	 * Words is a long, while the other counters are ints.
	 */
	public long Words;

	public long getWords() {
		return Words;
	}

	public void setWords(long words) {
		Words = words;
	}

	public String Author;

	public String getAuthor() {
		return Author;
	}

	public void setAuthor(String author) {
		Author = author;
	}

	public String StrPostTime;

	public String getStrPostTime() {
		return StrPostTime;
	}

	public void setStrPostTime(String strPostTime) {
		StrPostTime = strPostTime;
	}

	public String Content;

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String PostTime;

	public String getPostTime() {
		return PostTime;
	}

	public void setPostTime(String postTime) {
		PostTime = postTime;
	}

	public String Summary;

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String summary) {
		Summary = summary;
	}

	public int Newscommnum;

	public int getNewscommnum() {
		return Newscommnum;
	}

	public void setNewscommnum(int newscommnum) {
		Newscommnum = newscommnum;
	}

	public String NewsImage;

	public String getNewsImage() {
		return NewsImage;
	}

	public void setNewsImage(String newsImage) {
		NewsImage = newsImage;
	}

	/**
	 * The setter keeps the caller's list reference, so later changes to that list show through
	 * getPictureArray; the list may also be null.
	 */
	public List<String> PictureArray;

	public List<String> getPictureArray() {
		return PictureArray;
	}

	public void setPictureArray(List<String> pictureArray) {
		PictureArray = pictureArray;
	}

	public String Url;

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}
}
