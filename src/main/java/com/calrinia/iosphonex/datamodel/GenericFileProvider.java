/*
 * Reuses FileProvider unchanged under its own class name.
 */
package com.calrinia.iosphonex.datamodel;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
