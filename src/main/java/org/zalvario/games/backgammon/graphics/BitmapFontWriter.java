/*
 * writePixmaps and writeFont are called in that order. The first saves the packer's pages as PNG
 * files and returns their names; the second writes those names into the .fnt page lines so the
 * loader finds the images beside it. writeFont walks the data's glyph pages once for the char
 * lines, and again for each glyph that has kerning, to collect its pairs. The info and common
 * lines come from FontInfo, the data's line metrics and the given scale size.
 */
package org.zalvario.games.backgammon.graphics;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.utils.Array;

/**
 * Saves a generated font as an AngelCode BMFont text file (.fnt) and PNG pages, which
 * {@link BitmapFont#BitmapFont(FileHandle, FileHandle, boolean)} loads back. The same API as the
 * writer of libGDX's tools.
 */
public class BitmapFontWriter {

    /** The font's name and size, and the metrics written when hasOverrideMetrics is set. */
    public static class FontInfo {
        public String face = "";
        /**
         * An unset face and size go into the info line as an empty name and 12.
         */
        public int size = 12;
        public boolean hasOverrideMetrics;
        public float ascent;
        public float descent;
        public float down;
        public float capHeight;
        public float lineHeight;
        public float spaceXAdvance;
        public float xHeight;
    }

    /**
     * Writes the .fnt: the glyphs, their kernings and the metrics, with pageRefs as the page files.
     */
    public static void writeFont(BitmapFont.BitmapFontData data, String[] pageRefs, FileHandle outFntFile, FontInfo info,
                                 int scaleW, int scaleH) {
        StringBuilder chars = new StringBuilder();
        StringBuilder kernings = new StringBuilder();
        int charCount = 0;
        int kerningCount = 0;
        for (BitmapFont.Glyph[] page : data.glyphs) {
            if (page == null) continue;
            for (BitmapFont.Glyph g : page) {
                if (g == null) continue;
                charCount++;
                // The loader reads yoffset back as -(height + yoffset).
                int yoffset = data.flipped ? g.yoffset : -(g.height + g.yoffset);
                // For an unflipped glyph of height 10 and yoffset -12, the file gets yoffset=2,
                // which reads back as -(10 + 2) = -12.
                chars.append("char id=").append(g.id).append(" x=").append(g.srcX).append(" y=").append(g.srcY)
                        .append(" width=").append(g.width).append(" height=").append(g.height)
                        .append(" xoffset=").append(g.xoffset).append(" yoffset=").append(yoffset)
                        .append(" xadvance=").append(g.xadvance).append(" page=").append(g.page).append(" chnl=0\n");
                // Pairs are searched only for glyphs that carry a kerning table. Every glyph in
                // the font is then tried as the second character.
                if (g.kerning == null) continue;
                for (BitmapFont.Glyph[] secondPage : data.glyphs) {
                    if (secondPage == null) continue;
                    for (BitmapFont.Glyph second : secondPage) {
                        if (second == null) continue;
                        int amount = g.getKerning((char) second.id);
                        // Pairs with a zero amount are left out, so kerningCount matches the lines
                        // written.
                        if (amount == 0) continue;
                        kerningCount++;
                        kernings.append("kerning first=").append(g.id).append(" second=").append(second.id)
                                .append(" amount=").append(amount).append('\n');
                    }
                }
            }
        }
        StringBuilder out = new StringBuilder();
        out.append("info face=\"").append(info.face).append("\" size=").append(info.size)
                .append(" bold=0 italic=0 charset=\"\" unicode=0 stretchH=100 smooth=1 aa=1 padding=0,0,0,0 spacing=0,0\n");
        // base is capHeight plus ascent, with ascent negated when the data is flipped: capHeight
        // 20 with ascent 3, or flipped with ascent -3, both give 23. lineHeight and base are
        // truncated to int.
        out.append("common lineHeight=").append((int) data.lineHeight).append(" base=")
                .append((int) (data.capHeight + (data.flipped ? -data.ascent : data.ascent)))
                .append(" scaleW=").append(scaleW).append(" scaleH=").append(scaleH)
                .append(" pages=").append(pageRefs.length).append(" packed=0\n");
        // Page ids follow the array order, which has to match the glyphs' page numbers.
        for (int i = 0; i < pageRefs.length; i++) {
            out.append("page id=").append(i).append(" file=\"").append(pageRefs[i]).append("\"\n");
        }
        out.append("chars count=").append(charCount).append('\n').append(chars);
        // The kernings line is always written: the loader looks for the metrics line after it.
        out.append("kernings count=").append(kerningCount).append('\n').append(kernings);
        if (info.hasOverrideMetrics) {
            out.append("metrics ascent=").append(info.ascent).append(" descent=").append(info.descent)
                    .append(" down=").append(info.down).append(" capHeight=").append(info.capHeight)
                    .append(" lineHeight=").append(info.lineHeight).append(" spaceXAdvance=").append(info.spaceXAdvance)
                    .append(" xHeight=").append(info.xHeight).append('\n');
        }
        // The file is overwritten, not appended, and written as UTF-8 so a non-ASCII face name
        // keeps its characters.
        outFntFile.writeString(out.toString(), false, "UTF-8");
    }

    /**
     * Writes each packer page as a PNG into outputDir: fileName.png for one page, fileName_N.png
     * for more. Returns the page files' names.
     */
    public static String[] writePixmaps(Array<PixmapPacker.Page> pages, FileHandle outputDir, String fileName) {
        // An empty pages array writes nothing and returns an empty array, which gives the .fnt
        // pages=0.
        String[] pageRefs = new String[pages.size];
        for (int i = 0; i < pages.size; i++) {
            // Three pages named board give board_0.png, board_1.png and board_2.png; a single page
            // gives board.png.
            pageRefs[i] = pages.size == 1 ? fileName + ".png" : fileName + "_" + i + ".png";
            PixmapIO.writePNG(outputDir.child(pageRefs[i]), pages.get(i).getPixmap());
        }
        return pageRefs;
    }
}
