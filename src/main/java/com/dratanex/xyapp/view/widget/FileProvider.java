package com.dratanex.xyapp.view.widget;

/**
 * Adds nothing to androidx.core.content.FileProvider. Only the class name differs.
 */
public class FileProvider extends androidx.core.content.FileProvider {
}
