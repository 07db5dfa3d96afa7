package com.dratanex.xyapp.view.widget;

import c.e.f.b;

/**
 * Adds nothing to b. Only the class name differs.
 */
public class FileProvider extends b {
}
