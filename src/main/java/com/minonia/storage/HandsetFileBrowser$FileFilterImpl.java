/*
 * Filters directory listings with the same tests the browser's breadth-first walk applies to each
 * entry. The walk passes it to IOUtils.listFiles when a plain listFiles runs out of memory.
 */
package com.minonia.storage;

import com.minonia.storage.configuration.ExcludePathsHelper$ContentType;
import com.minonia.storage.configuration.PathsConfig;

import java.io.File;
import java.io.FileFilter;

class HandsetFileBrowser$FileFilterImpl implements FileFilter {

	public HandsetFileBrowser$FileFilterImpl(HandsetFileBrowser handsetFileBrowser, PathsConfig pathsConfig, boolean documentsOnly) {
		browser = handsetFileBrowser;
		this.pathsConfig = pathsConfig;
		this.documentsOnly = documentsOnly;
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return HandsetFileBrowser.canBrowseDirectory(browser, file);
		}
		String path = file.getAbsolutePath();
		if (!path.contains("/.")) {
			String name = file.getName();
			// With no dot, lastIndexOf gives -1 and the whole name becomes the extension, so
			// "README" is looked up as README. The lookup is case-sensitive.
			String extension = name.substring(name.lastIndexOf(".") + 1, name.length());
			if (browser.isSupportedExtension(extension) && !browser.excludePathsHelper.isExcluded(path, pathsConfig.getExcludedPaths())
					&& (!documentsOnly || !browser.excludePathsHelper.isExcluded(path,
							ExcludePathsHelper$ContentType.DOCUMENTS, pathsConfig))) {
				return true;
			}
		}
		return false;
	}

	final HandsetFileBrowser browser;
	private final boolean documentsOnly;
	private final PathsConfig pathsConfig;
}
