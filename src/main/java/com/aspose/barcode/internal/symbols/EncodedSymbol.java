/*
 * Holds the finished module grid of an encoded symbol, which the QR tests read back row by row and
 * render or decode.
 */
package com.aspose.barcode.internal.symbols;

/**
 * A finished symbol: its square module matrix, without quiet zone.
 */
public class EncodedSymbol {
    private final boolean[][] modules;

    public EncodedSymbol(boolean[][] modules) {
        this.modules = modules;
    }

    /**
     * Modules by row, then column; true is dark.
     */
    public boolean[][] getModules() {
        return modules;
    }
}
