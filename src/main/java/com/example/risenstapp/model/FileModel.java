package com.example.risenstapp.model;

/**
 * Attachment entry; fileSize is text, so no unit is fixed here.
 */
public class FileModel {
    public String fileName;
    public String fileSize;
    public String fileUrl;
}
