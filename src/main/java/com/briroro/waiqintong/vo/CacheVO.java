package com.briroro.waiqintong.vo;

/**
 * Data holder for one request that could not be sent and waits in t_cache for
 * UpLoadCacheThread. param, url and content are stored as given; callers replace quotes
 * with "{||}" before building one.
 */
public class CacheVO {

	/**
	 * Local row id, null until the object is read back from t_cache.
	 */
	private Long id;

	/**
	 * The posted parameter JSON.
	 */
	private String param;

	/**
	 * The relative service path the parameter is posted to.
	 */
	private String url;

	/**
	 * The JSON of setter names and values used to rebuild the local record after upload.
	 */
	private String content;

	/**
	 * Builds an entry to save with DBService.saveCache; the id stays null.
	 */
	public CacheVO(String param, String url, String content) {
		this.param = param;
		this.url = url;
		this.content = content;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getParam() {
		return param;
	}

	public String getUrl() {
		return url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
