package com.briroro.waiqintong.activity;

/**
 * Shows a chat image at full size, with drag and pinch zoom. The image_url extra is the local
 * file path of the picture, as for a mark image, so the mark image viewer does all the work.
 */
public class IMessageImageViewActivity extends MarkImageViewActivity {
}
