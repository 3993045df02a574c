/*
 * Holds the state of an open PDF: a file descriptor and a native handle, both package-private so
 * classes in this package can set them, plus a page cache. Nested value types hold metadata,
 * bookmarks and links. The constructor is package-private and empty, so instances are created
 * within the package and filled in afterwards.
 */
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PdfDocument {

    /* Package */ ParcelFileDescriptor fileDescriptor;

    /* Package */ long nativePtr;

    /**
     * Raw map with no declared key or value types. The reference is final, but its contents can
     * change.
     */
    final Map pageCache = new ArrayMap();

    public static class Meta {

        String title;
        String author;
        String subject;
        String keywords;
        String creator;
        String producer;
        String creationDate;
        String modDate;


    }

    /**
     * Tree node: children are kept in a mutable list that getChildren returns directly, so callers
     * add to it in place.
     */
    public static class Bookmark {

        public Bookmark() {
        }
        long pageIndex;
        String title;
        long nativePtr;
        private List children = new ArrayList<>();
        public List getChildren() {
            return children;
        }

    }

    /**
     * Set once through the constructor with no setters. pageIndex is boxed, so it may hold null.
     */
    public static class Link {
        private RectF bounds;
        private Integer pageIndex;
        private String uri;


        public Link(RectF bounds, Integer pageIndex, String uri) {
            this.bounds = bounds;
            this.pageIndex = pageIndex;
            this.uri = uri;
        }


        public RectF getBounds() {
            return bounds;
        }

        public Integer getPageIndex() {
            return pageIndex;
        }

        public String getUri() {
            return uri;
        }
    }

    PdfDocument() {
        // DO NOTHING
    }
}
