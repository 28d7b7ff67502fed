/*
 * Holds a picture id, its binary as text, MIME type and filename.
 */
package com.cylelor.mocehatstore.Models;

public class Pictures {
    public int PictureId;
    public String PictureBinary;
    public String MimeType;
    public String SeoFilename;

}
