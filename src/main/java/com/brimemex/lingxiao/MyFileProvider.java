package com.brimemex.lingxiao;

import androidx.core.content.FileProvider;

/**
 * The app's file provider, authority {@code <package>.provider}, serving the paths of res/xml/filepaths.xml.
 */
public class MyFileProvider extends FileProvider {
}
