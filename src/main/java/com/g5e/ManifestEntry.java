/*
 * Holds one manifest line's size and path; toString renders size 2048 with file "a.pak" as "2048
 * /a.pak".
 */
package com.g5e;

import java.io.File;

/** A line of fsExtra.manifest: a file's path under the download directory and its size in bytes. */
public class ManifestEntry
{
    public long size;
    public File file;

    @Override
    public String toString()
    {
        return size + " /" + file;
    }
}
