// Stand-in for Minecraft: GuiGraphics, drawing into an ARGB image at twice the GUI size.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public static final int SCALE = 2;
    public final BufferedImage image;
    public final List<String> texts = new ArrayList<>();
    private final List<Runnable> tooltips = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final Font font = new Font();

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width * SCALE, height * SCALE, BufferedImage.TYPE_INT_ARGB);
        fill(0, 0, width, height, 0xff000000);
    }

    public PoseStack pose() { return pose; }

    public void fill(int x1, int y1, int x2, int y2, int color) { fill((double) x1, y1, x2, y2, color); }

    private void fill(double x1, double y1, double x2, double y2, int color) {
        float[] m = pose.stack.peek();
        int ax = px(m[0] + m[2] * x1), bx = px(m[0] + m[2] * x2), ay = px(m[1] + m[3] * y1), by = px(m[1] + m[3] * y2);
        for (int y = Math.max(0, Math.min(ay, by)); y < Math.min(image.getHeight(), Math.max(ay, by)); y++)
            for (int x = Math.max(0, Math.min(ax, bx)); x < Math.min(image.getWidth(), Math.max(ax, bx)); x++) blend(x, y, color);
    }

    private static int px(double v) { return (int) Math.round(v * SCALE); }

    private void blend(int x, int y, int color) {
        int a = color >>> 24, old = image.getRGB(x, y), out = 0xff000000;
        for (int shift = 0; shift < 24; shift += 8)
            out |= (((color >> shift) & 255) * a + ((old >> shift) & 255) * (255 - a)) / 255 << shift;
        image.setRGB(x, y, out);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /**
     * The texture, u, v and texture sizes are ignored; Minecraft copies that texture region, while
     * this draws a grey bevelled box.
     */
    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height, int textureWidth, int textureHeight) {
        fill(x, y, x + width, y + height, 0xff373737);
        fill(x + 1, y + 1, x + width, y + height, 0xffffffff);
        fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xff8b8b8b);
    }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return drawString(font, text.getString(), x, y, color, shadow); }

    /**
     * The single colour from getColor is applied to the whole string; Minecraft renders each
     * styled part with its own style.
     */
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        Integer style = text.getColor();
        return drawString(font, text.getString(), x, y, style == null ? color : color & 0xff000000 | style, shadow);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (!text.isEmpty()) texts.add(text);
        glyphs(text, x, y, color, shadow);
        return x + font.width(text);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }

    private void glyphs(String text, int x, int y, int color, boolean shadow) {
        if ((color & 0xfc000000) == 0) color |= 0xff000000;
        if (shadow) glyphs(text, x + 1, y + 1, color & 0xff000000 | (color & 0xfcfcfc) >> 2, false);
        for (int i = 0; i < text.length(); i++)
            for (int row = 0; row < 8; row++)
                for (int col = 0, bits = Font.glyphRow(text.charAt(i), row); col < 5; col++)
                    if ((bits >> (4 - col) & 1) != 0) fill(x + i * 6 + col, y + row, x + i * 6 + col + 1, y + row + 1, color);
    }

    /**
     * A tinted square with one or two letters stands in for Minecraft's item model.
     */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        String name = stack.getHoverName().getString().strip();
        texts.add("[" + name + "]");
        int hash = BuiltInRegistries.ITEM.getKey(stack.getItem()).hashCode();
        fill(x + 1, y + 1, x + 15, y + 15, Color.HSBtoRGB((hash & 1023) / 1024f, 0.6f, 0.7f) | 0xff000000);
        String[] words = name.split("\\s+");
        String letters = words.length > 1 ? words[0].substring(0, 1) + words[1].charAt(0) : name.substring(0, Math.min(2, name.length()));
        glyphs(letters, x + 2, y + 1, 0xffffffff, true);
    }

    /**
     * Only the count is drawn, not Minecraft's durability bar or cooldown overlay.
     */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty() || stack.getCount() == 1) return;
        String count = String.valueOf(stack.getCount());
        drawString(font, count, x + 17 - font.width(count), y + 9, 0xffffffff, true);
    }

    public void renderTooltip(Font font, Component text, int x, int y) { renderComponentTooltip(font, List.of(text), x, y); }

    public void renderComponentTooltip(Font font, List<? extends Component> lines, int x, int y) {
        if (lines.isEmpty()) return;
        List<Component> copy = List.copyOf(lines);
        copy.forEach(line -> texts.add(line.getString()));
        tooltips.add(() -> tooltip(copy, x, y));
    }

    private void tooltip(List<Component> lines, int x, int y) {
        int width = 0, height = lines.size() * 10 - 2 + (lines.size() > 1 ? 2 : 0);
        for (Component line : lines) width = Math.max(width, font.width(line));
        int screenWidth = image.getWidth() / SCALE, screenHeight = image.getHeight() / SCALE;
        int left = x + 12 + width + 4 > screenWidth ? Math.max(4, x - 16 - width) : x + 12;
        int top = Math.clamp(y - 12, 4, Math.max(4, screenHeight - height - 4));
        fill(left - 3, top - 3, left + width + 3, top + height + 3, 0xf0100010);
        renderOutline(left - 3, top - 3, width + 6, height + 6, 0xff5028a0);
        for (int i = 0; i < lines.size(); i++) {
            Integer style = lines.get(i).getColor();
            glyphs(lines.get(i).getString(), left, top + i * 10 + (i > 0 ? 2 : 0), style == null ? 0xffffffff : style, true);
        }
    }

    public void flush() {
        pose.stack.clear();
        pose.stack.push(new float[] {0, 0, 1, 1});
        tooltips.forEach(Runnable::run);
        tooltips.clear();
    }

    public static final class PoseStack {
        private final Deque<float[]> stack = new ArrayDeque<>(List.<float[]>of(new float[] {0, 0, 1, 1}));

        public void pushPose() { stack.push(stack.peek().clone()); }
        public void popPose() { stack.pop(); }

        /**
         * Only x and y offset and scale are kept and z is ignored; Minecraft's PoseStack holds
         * full 4x4 matrices.
         */
        public void translate(float x, float y, float z) {
            float[] m = stack.peek();
            m[0] += m[2] * x;
            m[1] += m[3] * y;
        }

        public void scale(float x, float y, float z) {
            float[] m = stack.peek();
            m[2] *= x;
            m[3] *= y;
        }
    }
}
