// Stand-in for Minecraft: Font, a fixed-width 5x8 bitmap font with an advance of 6.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final String GLYPHS = "0000000044444040AA000000AAVAVAA04FKE5U40OP248J30CIK8LID044000000248884208422248004LEL400044V440000000448000V000000000040122488G0EHJLPHE04C4444E0EH168GV0EH161HE026AIV220VGU11HE068GUHHE0V1248880EHHEHHE0EHHF12C00400040004000448248G842000V0V00084212480EH124040EHNLNGE0EHHVHHH0UHHUHHU0EHGGGHE0UHHHHHU0VGGUGGV0VGGUGGG0EHGNHHF0HHHVHHH0E44444E072222IC0HIKOKIH0GGGGGGV0HRLLHHH0HHPLJHH0EHHHHHE0UHHUGGG0EHHHLID0UHHUKIH0FGGE11U0V4444440HHHHHHE0HHHHHA40HHHLLLA0HHA4AHH0HHA44440V1248GV0E88888E0G8842210E22222E04AH000000000000V8400000000E1FHF0GGMPHHU000EGGHE011DJHHF000EHVGE0698S888000FHHF1EGGMPHHH040C444E0206222ICGGIKOKI0C44444E000QLLHH000MPHHH000EHHHE000UHHUGG00FHHF1100MPGGG000FGE1U088S8896000HHHJD000HHHA4000HHLLA000HA4AH000HHHF1E00V248V0244844204444444084424480008L20000VHHHV00";
    private static final String SUBSTITUTES = "×x‹<›>·.";
    public final int lineHeight = 9;

    /**
     * Every character counts as 6 pixels here, so "il" measures 12, while Minecraft's Font gives
     * its glyphs varied widths.
     */
    public int width(String text) { return text.length() * 6; }
    public int width(Component text) { return width(text.getString()); }

    public String plainSubstrByWidth(String text, int width) {
        return text.substring(0, Math.clamp(width / 6, 0, text.length()));
    }

    /**
     * Lines are filled by counting characters, and each part becomes a plain sequence; Minecraft
     * wraps by measured width and keeps each part's style.
     */
    public List<FormattedCharSequence> split(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int max = Math.max(1, width / 6);
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && line.length() + 1 + word.length() > max) {
                    lines.add(FormattedCharSequence.forward(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
                for (; line.length() > max; line.delete(0, max)) lines.add(FormattedCharSequence.forward(line.substring(0, max)));
            }
            lines.add(FormattedCharSequence.forward(line.toString()));
        }
        return lines;
    }

    static int glyphRow(char c, int row) {
        int substitute = SUBSTITUTES.indexOf(c);
        if (substitute >= 0 && substitute % 2 == 0) c = SUBSTITUTES.charAt(substitute + 1);
        int index = c >= 32 && c < 127 ? c - 32 : 95;
        return Character.digit(GLYPHS.charAt(index * 8 + row), 32);
    }
}
