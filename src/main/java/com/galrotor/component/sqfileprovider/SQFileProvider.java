package com.galrotor.component.sqfileprovider;

import android.support.v4.content.FileProvider;

/**
 * The SDK's own FileProvider (authority: package name + ".sqfileprovider", paths in
 * res/xml/sq_file_provider_paths.xml), apart from any FileProvider of the host app.
 */
public class SQFileProvider extends FileProvider {
}
