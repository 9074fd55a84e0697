package com.solverex.local;

import java.util.ArrayList;

/**
 * One picture folder of the picture picker: its path, its pictures, how many there are, and the
 * picture shown as its cover.
 */
public class DirEntry {
    public String dirName;
    /**
     * Never null, so pictures can be added at once.
     */
    public ArrayList<String> files = new ArrayList<String>();
    public int count;
    public String path;
}
