package com.calnevo.horoscope;

/**
 * One row of FileChooser: a name, its type text and its absolute path; rows sort by name.
 */
public class FileItem implements Comparable<FileItem> {
    private String name;
    private String type;
    private String path;

    public FileItem(String name, String type, String path) {
        this.name = name;
        this.type = type;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int compareTo(FileItem other) {
        return name.compareToIgnoreCase(other.name);
    }
}
