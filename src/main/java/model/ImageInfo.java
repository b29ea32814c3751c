/*
 * Plain holder for one viewer image. The viewer loads originUrl, or thumbnailUrl only when
 * originUrl is null, and sends each header entry as a request property.
 */
package model;

import java.util.Map;

/**
 * One image of the viewer: where to fetch it, and the request headers to send with it.
 */
public class ImageInfo {

    private String originUrl;
    private String thumbnailUrl;
    private Map<String, String> headers;

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * The map is stored as given; a null map means no headers are sent.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
