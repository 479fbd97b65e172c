// Stand-in for me.dm7.barcodescanner.zbar.Result of the barcodescanner (ZBar) library, whose decoder is a
// native library for Android devices that does not load here: what one scan read.
package me.dm7.barcodescanner.zbar;

public class Result {

    private final String contents;

    public Result(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
