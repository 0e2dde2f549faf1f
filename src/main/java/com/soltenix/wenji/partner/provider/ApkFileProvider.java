/*
 * FileProvider subclass with no added behavior, giving the app its own provider class.
 */
package com.soltenix.wenji.partner.provider;

import android.support.v4.content.FileProvider;

public class ApkFileProvider extends FileProvider {
}
