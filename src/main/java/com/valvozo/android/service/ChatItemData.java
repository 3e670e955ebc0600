/*
 * Holds one chat post and copies it to and from an Android Bundle. The post is made of title text,
 * body content, image file paths, a voice file path with its duration, board, company and user
 * ids, a ticket and a status. toBundle and fromBundle use the same keys, but neither carries
 * postId or content, so those two keep whatever value the receiving object already had.
 */
package com.valvozo.android.service;

import android.os.Bundle;

import java.util.ArrayList;

public class ChatItemData {
	long postId;
	long companyId;
	String text;
	ArrayList<String> images;
	String voice;
	long localPid;
	long boardId;
	String content;
	long createdTime;
	String ticket;
	long userId;
	String username;
	String nickname;
	/**
	 * Starts as an empty string, so getVoicetime returns non-null until set. fromBundle replaces
	 * it with null when the bundle has no "voicetime" key, which toBundle omits whenever voice is
	 * null.
	 */
	String voicetime = "";
	/**
	 * Defaults to 0 and is always written by toBundle; fromBundle also yields 0 when the key is
	 * missing.
	 */
	int status = 0;
	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}
	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}
	public long getBoardId() {
		return boardId;
	}
	public void setBoardId(long boardId) {
		this.boardId = boardId;
	}
	/**
	 * @return the localPid
	 */
	public long getLocalPid() {
		return localPid;
	}
	/**
	 * @param localPid the localPid to set
	 */
	public void setLocalPid(long localPid) {
		this.localPid = localPid;
	}
	/**
	 * @return the createdTime
	 */
	public long getCreatedTime() {
		return createdTime;
	}
	/**
	 * @param createdTime the createdTime to set
	 */
	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}
	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}
	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}
	/**
	 * @return the voice
	 */
	public String getVoice() {
		return voice;
	}
	/**
	 * @param voise the voice to set
	 */
	public void setVoice(String voise) {
		this.voice = voise;
	}
	/**
	 * @return the images
	 */
	public ArrayList<String> getImages() {
		// Returns the list itself and is null until addImage or fromBundle supplies one.
		// ChatItemDataUploader sends these paths before the voice file, so their order here is
		// upload order.
		return images;
	}
	/**
	 * @param imagePath the image to add
	 */
	public void addImage(String imagePath) {
		// Creates the list lazily on the first add; duplicates are kept and the order of calls is
		// preserved.
		if (images == null) {
			images = new ArrayList<String>();
		}
		images.add(imagePath);
	}
	/**
	 * @return the voicetime
	 */
	public String getVoicetime() {
		return voicetime;
	}
	/**
	 * @param voicetime the voicetime to set
	 */
	public void setVoicetime(String voicetime) {
		this.voicetime = voicetime;
	}

	/**
	 * Overwrites this object in place and returns it for chaining. A missing long key gives 0, a
	 * missing string or image list gives null, and a missing status gives 0.
	 */
	public ChatItemData fromBundle(Bundle bundle) {
		this.text = bundle.getString("text");
		this.voice = bundle.getString("voice");
		this.voicetime = bundle.getString("voicetime");
		this.companyId = bundle.getLong("companyId", 0);
		this.userId = bundle.getLong("userId", 0);
		this.username = bundle.getString("username");
		this.nickname = bundle.getString("nickname");
		this.boardId = bundle.getLong("boardId", 0);
		this.localPid = bundle.getLong("localPid", 0);
		this.createdTime = bundle.getLong("createdTime", 0);
		this.ticket = bundle.getString("ticket");
		this.companyId = bundle.getLong("companyId", 0);
		this.images = bundle.getStringArrayList("images");
		this.status = bundle.getInt("status");
		return this;
	}
	
	/**
	 * Fills the caller's bundle and returns this object, not the bundle. text is written only when
	 * non-null, voicetime only together with a non-null voice, and images only when the list is
	 * non-empty, so an empty list comes back from fromBundle as null.
	 */
	public ChatItemData toBundle(Bundle bundle) {
		bundle.putLong("boardId", this.getBoardId());
		bundle.putLong("companyId", this.getCompanyId());
		bundle.putLong("localPid", this.getLocalPid());
		bundle.putLong("userId", this.getUserId());
		bundle.putString("username", this.getUsername());
		bundle.putString("nickname", this.getNickname());
		bundle.putLong("createdTime", this.getCreatedTime());
		bundle.putLong("companyId", this.getCompanyId());
		bundle.putString("ticket", this.getTicket());
		bundle.putInt("status", this.getStatus());
		if (this.text != null) {
			bundle.putString("text", this.getText());
		}
		if (this.voice != null) {
			bundle.putString("voice", this.getVoice());
			bundle.putString("voicetime", this.getVoicetime());
		}
		if (this.getImages() != null && this.getImages().size() > 0) {
			bundle.putStringArrayList("images", this.getImages());
		}
		return this;
	}
	public long getPostId() {
		return postId;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setPostId(long postId) {
		this.postId = postId;
	}
	public String getTicket() {
		return ticket;
	}
	public void setTicket(String tk) {
		this.ticket = tk;
	}
	public long getCompanyId() {
		return companyId;
	}
	public String getUsername() {
		return username;
	}
	public String getNickname() {
		return nickname;
	}
	public long getUserId() {
		return userId;
	}
	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
}
