/*
 * Lays out and paints a panel of module cards taken from HubClientRegistry.modules(), and turns
 * left clicks and scroll input into module actions and a scroll offset. Rendering, clicks and
 * scrolling each rebuild the same Layout from the current window size and the same card rectangles
 * through placedModules, so drawing and hit-testing agree. Known ids get fixed slots: a large
 * feature block, a two-card row and a centred row. Every other module goes into a two-column grid
 * underneath. The only state kept between calls is scrollOffset, which is subtracted from each
 * card's y before drawing or hit-testing.
 */
package com.meltato.hub.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_7923;

public final class HubScreen extends class_437 {
    /**
     * These are ARGB colours. The backdrop's alpha of 0xB8 is below full opacity, while the other
     * constants use 0xFF.
     */
    private static final int BACKDROP = 0xB80B1017;
    private static final int PANEL = 0xFF18222D;
    private static final int CARD = 0xFF202C38;
    private static final int CARD_HOVER = 0xFF273644;
    private static final int BORDER = 0xFF344452;
    private static final int TEXT_PRIMARY = 0xFFEAF2EA;
    private static final int TEXT_SECONDARY = 0xFFB9C6B8;
    private static final int TEXT_DARK = 0xFF101820;
    private static final int TRAINER_CARD_OUTLINE = 0xFF050607;
    /**
     * outlineColor picks one of these by module id; an id with no entry gets BORDER.
     */
    private static final int GUILD_OUTLINE = 0xFF4E8DFF;
    private static final int ZA_ROYALE_OUTLINE = 0xFF66D18F;
    private static final int GYM_LEAGUE_OUTLINE = 0xFFE25E62;
    private static final int SHOP_REQUESTS_OUTLINE = 0xFFE0B45B;
    /**
     * These are the starting card height and gap. fitMetrics shrinks them one pixel at a time
     * toward the MIN values until the fixed rows fit the list height.
     */
    private static final int DEFAULT_CARD_H = 46;
    private static final int MIN_CARD_H = 36;
    private static final int DEFAULT_GAP = 8;
    private static final int MIN_GAP = 5;

    /**
     * Pixel distance the card list is moved up. It is clamped to [0, maxScroll] on every frame and
     * every scroll step, so a resize that shrinks the content cannot leave it out of range.
     */
    private int scrollOffset;

    public HubScreen() {
        super(class_2561.method_43470("MeltaTo Trainer Hub"));
    }

    /**
     * The offset is clamped first because the layout may have changed since the last frame. Cards
     * lying wholly above or below the list are skipped, while cards partly outside are still drawn
     * between the method_44379 and method_44380 calls that take the list rectangle. The "Scroll"
     * hint appears only when content is taller than the list.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, BACKDROP);

        Layout layout = layout();
        this.scrollOffset = class_3532.method_15340(this.scrollOffset, 0, maxScroll(layout));

        fillBordered(graphics, layout.x, layout.y, layout.w, layout.h, PANEL, BORDER);
        graphics.method_51433(this.field_22793, "MeltaTo Trainer Hub", layout.x + 18, layout.y + 16, TEXT_PRIMARY, false);
        graphics.method_51433(this.field_22793, "Access server tools and Trainer Card cosmetics.", layout.x + 18, layout.y + 31, TEXT_SECONDARY, false);

        List<HubModule> modules = HubClientRegistry.modules();
        graphics.method_44379(layout.listX, layout.listY, layout.listX + layout.listW, layout.listY + layout.listH);
        List<PlacedModule> placed = placedModules(layout, modules);
        for (PlacedModule placedModule : placed) {
            HubModule module = placedModule.module();
            Rect rect = placedModule.rect().withY(placedModule.rect().y() - this.scrollOffset);
            if (rect.y() + rect.h() < layout.listY || rect.y() > layout.listY + layout.listH) {
                continue;
            }
            boolean hovered = contains(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
            fillBordered(graphics, rect.x(), rect.y(), rect.w(), rect.h(), hovered ? CARD_HOVER : CARD, outlineColor(module));
            // The trainer_card module gets a drawn mock card instead of the icon, title and
            // description used for the others.
            if ("trainer_card".equals(module.id())) {
                drawTrainerCardPreview(graphics, rect);
            } else {
                drawModuleButton(graphics, module, rect);
            }
        }
        graphics.method_44380();

        if (maxScroll(layout) > 0) {
            graphics.method_51433(this.field_22793, "Scroll", layout.x + layout.w - 48, layout.y + layout.h - 16, TEXT_SECONDARY, false);
        }
    }

    /**
     * Only button 0 is handled here. A card fires only when the pointer is inside both its
     * scrolled rectangle and the list area, so the part of a card scrolled out of the list cannot
     * be clicked. The first matching card runs its openAction and consumes the event.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }
        Layout layout = layout();
        List<HubModule> modules = HubClientRegistry.modules();
        for (PlacedModule placedModule : placedModules(layout, modules)) {
            Rect rect = placedModule.rect().withY(placedModule.rect().y() - this.scrollOffset);
            if (contains(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY)
                    && contains(layout.listX, layout.listY, layout.listW, layout.listH, mouseX, mouseY)) {
                placedModule.module().openAction().run();
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Only the sign of scrollY is used, so each event moves half a card height. With cardH 46, one
     * notch with positive scrollY lowers the offset by 23, clamped to [0, maxScroll]. Outside the
     * list the event goes to super.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        Layout layout = layout();
        if (contains(layout.listX, layout.listY, layout.listW, layout.listH, mouseX, mouseY)) {
            this.scrollOffset = class_3532.method_15340(this.scrollOffset - (int) Math.signum(scrollY) * (layout.cardH / 2), 0, maxScroll(layout));
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * The border colour covers the whole rectangle, then the fill is laid one pixel inside it,
     * leaving a one-pixel outline; swapping the calls would hide the fill.
     */
    private static void fillBordered(class_332 graphics, int x, int y, int w, int h, int fill, int border) {
        graphics.method_25294(x, y, x + w, y + h, border);
        graphics.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, fill);
    }

    /**
     * The 16-pixel icon is centred vertically but kept at least 4 below the top. For h 46 the
     * title is at y+8 and the description at y+23, ending at y+32 within the y+43 limit. For h 36
     * it ends at y+29 against y+33, so both show it.
     */
    private void drawModuleButton(class_332 graphics, HubModule module, Rect rect) {
        int iconY = rect.y() + Math.max(4, (rect.h() - 16) / 2);
        int titleY = rect.y() + (rect.h() <= 40 ? 5 : 8);
        int descY = titleY + 15;

        graphics.method_51427(new class_1799(item(module.iconItemId())), rect.x() + 11, iconY);
        graphics.method_51433(this.field_22793, module.title(), rect.x() + 36, titleY, TEXT_PRIMARY, false);
        // 9 is the font's line height
        if (descY + 9 <= rect.y() + rect.h() - 3) {
            // The width leaves 36 pixels on the left for the icon column and 10 on the right.
            drawTrimmed(graphics, module.description(), rect.x() + 36, descY, rect.w() - 46, TEXT_SECONDARY);
        }
    }

    /**
     * Draws a mock card that uses no module data: a header strip, an avatar square, a title, three
     * bars and six slots. Padding is 8 for rectangles under 90 high, else 10.
     */
    private void drawTrainerCardPreview(class_332 graphics, Rect rect) {
        int pad = rect.h() < 90 ? 8 : 10;
        int cardX = rect.x() + pad;
        int cardY = rect.y() + pad;
        int cardW = Math.max(1, rect.w() - pad * 2);
        int cardH = Math.max(1, rect.h() - pad * 2);

        fillBordered(graphics, cardX, cardY, cardW, cardH, 0xFFE7ECE5, 0xFF0D1117);
        graphics.method_25294(cardX + 1, cardY + 1, cardX + cardW - 1, cardY + 13, 0xFFDCE5DD);

        // The avatar side is cardH minus 34, clamped to 18..34. With default metrics the feature
        // block is 100 high and cardH 80, so the side is 34.
        int avatarSize = Math.min(34, Math.max(18, cardH - 34));
        int avatarX = cardX + 12;
        int avatarY = cardY + 22;
        fillBordered(graphics, avatarX, avatarY, avatarSize, avatarSize, 0xFFCED8D0, TEXT_DARK);
        graphics.method_25294(avatarX + 6, avatarY + 5, avatarX + avatarSize - 6, avatarY + 15, 0xFF8EA09A);
        graphics.method_25294(avatarX + 5, avatarY + 17, avatarX + avatarSize - 5, avatarY + avatarSize - 5, 0xFFB8C5BE);

        int textX = avatarX + avatarSize + 12;
        int textW = Math.max(1, cardX + cardW - textX - 12);
        drawTrimmed(graphics, "TRAINER CARD", textX, cardY + 21, textW, TEXT_DARK);
        graphics.method_25294(textX, cardY + 35, textX + Math.min(textW, 72), cardY + 37, 0xFF101820);
        graphics.method_25294(textX, cardY + 43, textX + Math.min(textW, 104), cardY + 45, 0xFF77867F);
        graphics.method_25294(textX, cardY + 51, textX + Math.min(textW, 88), cardY + 53, 0xFF96A49E);

        int slotSize = 8;
        int slotGap = 4;
        // Six 8-pixel slots with five 4-pixel gaps need 68 pixels. They are drawn only if they
        // start right of the text column and below the last bar, which ends at cardY+53. With
        // minimum metrics the block is 77 high and cardH 61, so slotsY is cardY+43 and the slots
        // are left out.
        int slotsW = slotSize * 6 + slotGap * 5;
        int slotsX = cardX + cardW - slotsW - 12;
        int slotsY = cardY + cardH - slotSize - 10;
        if (slotsX > textX && slotsY > cardY + 54) {
            for (int index = 0; index < 6; index++) {
                int x = slotsX + index * (slotSize + slotGap);
                graphics.method_25294(x, slotsY, x + slotSize, slotsY + slotSize, TEXT_DARK);
                graphics.method_25294(x + 1, slotsY + 1, x + slotSize - 1, slotsY + slotSize - 1, 0xFFC7D2CC);
            }
        }
    }

    /**
     * Null or empty text, or a non-positive width, draws nothing. When method_1727 of the whole
     * text exceeds maxWidth, the text is cut again to maxWidth minus the width of "..." and the
     * dots are appended. If that second cut is empty nothing shows, and a first cut of 3
     * characters or fewer is drawn without dots.
     */
    private void drawTrimmed(class_332 graphics, String text, int x, int y, int maxWidth, int color) {
        if (text == null || text.isEmpty() || maxWidth <= 0) {
            return;
        }
        String trimmed = this.field_22793.method_27523(text, maxWidth);
        if (this.field_22793.method_1727(text) > maxWidth && trimmed.length() > 3) {
            int trimWidth = Math.max(0, maxWidth - this.field_22793.method_1727("..."));
            trimmed = this.field_22793.method_27523(text, trimWidth);
            if (!trimmed.isEmpty()) {
                trimmed = trimmed + "...";
            }
        }
        graphics.method_51433(this.field_22793, trimmed, x, y, color, false);
    }

    /**
     * Left and top edges count as inside, right and bottom edges do not, so adjacent cards never
     * both claim a point.
     */
    private static boolean contains(int x, int y, int w, int h, double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * The panel is at most 540x300, keeps 16 pixels from each window edge and is centred. The
     * header takes 52 pixels on panels under 260 high, else 56. The list stops 16 above the panel
     * bottom and is never under 40 high.
     */
    private Layout layout() {
        int panelW = Math.min(540, this.field_22789 - 32);
        int panelH = Math.min(300, this.field_22790 - 32);
        int x = (this.field_22789 - panelW) / 2;
        int y = (this.field_22790 - panelH) / 2;
        int listX = x + 14;
        int headerH = panelH < 260 ? 52 : 56;
        int listY = y + headerH;
        int listW = panelW - 28;
        int listH = Math.max(40, panelH - headerH - 16);
        HubMetrics metrics = fitMetrics(listH);
        return new Layout(x, y, panelW, panelH, listX, listY, listW, listH, metrics.cardH(), metrics.gap());
    }

    /**
     * The gap and card height shrink together, each stopping at its minimum. A window 240 high
     * gives a 208 panel and a 140 list, so the loop ends at cardH 36 and gap 5 with content 159,
     * leaving the rest to scrolling. A 228 list keeps the defaults, whose content is 208.
     */
    private static HubMetrics fitMetrics(int listH) {
        int cardH = DEFAULT_CARD_H;
        int gap = DEFAULT_GAP;
        while (mainContentHeight(cardH, gap) > listH && (cardH > MIN_CARD_H || gap > MIN_GAP)) {
            if (gap > MIN_GAP) {
                gap--;
            }
            if (cardH > MIN_CARD_H) {
                cardH--;
            }
        }
        return new HubMetrics(cardH, gap);
    }

    /**
     * The sum is the feature block (2c+g), then the two-card row and the centred row, each after a
     * gap (g+c twice). The grid of extra modules is not counted.
     */
    private static int mainContentHeight(int cardH, int gap) {
        return cardH * 4 + gap * 3;
    }

    /**
     * The lowest card bottom is measured from the list top; no modules gives 0, so no scrolling.
     */
    private int maxScroll(Layout layout) {
        List<PlacedModule> placed = placedModules(layout, HubClientRegistry.modules());
        int contentH = placed.stream()
                .mapToInt(placedModule -> placedModule.rect().y() + placedModule.rect().h() - layout.listY)
                .max()
                .orElse(0);
        return Math.max(0, contentH - layout.listH);
    }

    /**
     * A null id is parsed as an empty string. An unparseable id and one absent from the registry
     * both fall back to class_1802.field_8407.
     */
    private static class_1792 item(String rawId) {
        class_2960 id = class_2960.method_12829(rawId == null ? "" : rawId);
        if (id == null) {
            return class_1802.field_8407;
        }
        return class_7923.field_41178.method_17966(id).orElse(class_1802.field_8407);
    }

    private static int outlineColor(HubModule module) {
        if (module == null || module.id() == null) {
            return BORDER;
        }
        return switch (module.id()) {
            case "meltato_guide", "meltato_guilds" -> GUILD_OUTLINE;
            case "trainer_card" -> TRAINER_CARD_OUTLINE;
            case "syvavik" -> ZA_ROYALE_OUTLINE;
            case "meltato_gym_league" -> GYM_LEAGUE_OUTLINE;
            case "shoprequestwaystones" -> SHOP_REQUESTS_OUTLINE;
            default -> BORDER;
        };
    }

    /**
     * Rectangles are in unscrolled coordinates. With trainer_card and a guide or guilds module,
     * trainer_card takes 62% of the width minus gap and the stack the rest: 312 and 192 for listW
     * 512 and gap 8. Otherwise the one present spans the full width. The feature height is
     * reserved below topY even if neither exists.
     */
    private static List<PlacedModule> placedModules(Layout layout, List<HubModule> modules) {
        List<PlacedModule> placed = new ArrayList<>();
        HubModule trainerCard = findModule(modules, "trainer_card");
        HubModule syvaVik = findModule(modules, "syvavik");
        HubModule gymLeague = findModule(modules, "meltato_gym_league");
        HubModule guide = findModule(modules, "meltato_guide");
        HubModule shopRequests = findModule(modules, "shoprequestwaystones");
        HubModule guilds = findModule(modules, "meltato_guilds");
        boolean hasSideStack = guide != null || guilds != null;

        int gap = layout.gap;
        int cardH = layout.cardH;
        int featureCardH = layout.featureCardH();
        int topY = layout.listY;
        if (trainerCard != null && hasSideStack) {
            int trainerW = Math.max(1, ((layout.listW - gap) * 62) / 100);
            int stackW = Math.max(1, layout.listW - gap - trainerW);
            addIfPresent(placed, trainerCard, layout.listX, topY, trainerW, featureCardH);
            addStackedIfPresent(placed, guide, guilds, layout.listX + trainerW + gap, topY, stackW, featureCardH, gap);
        } else if (trainerCard != null) {
            addIfPresent(placed, trainerCard, layout.listX, topY, layout.listW, featureCardH);
        } else if (hasSideStack) {
            addStackedIfPresent(placed, guide, guilds, layout.listX, topY, layout.listW, featureCardH, gap);
        }

        // This row's space is reserved whether or not syvavik and meltato_gym_league exist; only
        // the shop row is skipped when absent. For listW 512 and gap 8 each half is 252.
        int rowY = topY + featureCardH + gap;
        int leftW = Math.max(1, (layout.listW - gap) / 2);
        int rightW = Math.max(1, layout.listW - gap - leftW);
        addIfPresent(placed, syvaVik, layout.listX, rowY, leftW, cardH);
        addIfPresent(placed, gymLeague, layout.listX + leftW + gap, rowY, rightW, cardH);
        rowY += cardH + gap;
        if (shopRequests != null) {
            int shopW = leftW;
            // It is as wide as the left column and centred, (512 - 252) / 2 = 130 pixels in.
            addIfPresent(placed, shopRequests, layout.listX + (layout.listW - shopW) / 2, rowY, shopW, cardH);
            rowY += cardH + gap;
        }

        // Remaining modules fill a two-column grid below the fixed layout
        int extraIndex = 0;
        for (HubModule module : modules) {
            // These are identity checks, so a second module with a reserved id, which findModule
            // never returns, lands in the grid.
            if (module == trainerCard || module == syvaVik || module == gymLeague || module == guide || module == shopRequests || module == guilds) {
                continue;
            }
            // Index 0 goes left, index 1 right and index 2 starts a new row.
            int row = extraIndex / 2;
            int col = extraIndex % 2;
            int w = (layout.listW - gap) / 2;
            int x = layout.listX + col * (w + gap);
            int y = rowY + row * (cardH + gap);
            addIfPresent(placed, module, x, y, w, cardH);
            extraIndex++;
        }
        return placed;
    }

    /**
     * Returns the first module in list order with that id, or null.
     */
    private static HubModule findModule(List<HubModule> modules, String id) {
        return modules.stream()
                .filter(module -> module.id().equals(id))
                .findFirst()
                .orElse(null);
    }

    /**
     * When both are present the top gets half of h minus gap, and the bottom takes the rest. For h
     * 78 and gap 5 that is 36 on top and 37 below, starting at y+41. A single module takes the
     * full block.
     */
    private static void addStackedIfPresent(List<PlacedModule> placed, HubModule top, HubModule bottom, int x, int y, int w, int h, int gap) {
        if (top != null && bottom != null) {
            int topH = Math.max(1, (h - gap) / 2);
            addIfPresent(placed, top, x, y, w, topH);
            addIfPresent(placed, bottom, x, y + topH + gap, w, Math.max(1, h - gap - topH));
        } else if (top != null) {
            addIfPresent(placed, top, x, y, w, h);
        } else if (bottom != null) {
            addIfPresent(placed, bottom, x, y, w, h);
        }
    }

    /**
     * Null modules are skipped, so callers can pass lookups that found nothing.
     */
    private static void addIfPresent(List<PlacedModule> placed, HubModule module, int x, int y, int w, int h) {
        if (module != null) {
            placed.add(new PlacedModule(module, new Rect(x, y, w, h)));
        }
    }

    /**
     * featureCardH is two card heights plus a gap, so the feature block lines up with two standard
     * rows.
     */
    private record Layout(int x, int y, int w, int h, int listX, int listY, int listW, int listH, int cardH, int gap) {
        int featureCardH() {
            return cardH * 2 + gap;
        }
    }

    private record Rect(int x, int y, int w, int h) {
        /**
         * Used to apply scrollOffset without changing the rectangles that placedModules built.
         */
        Rect withY(int newY) {
            return new Rect(this.x, newY, this.w, this.h);
        }
    }

    private record HubMetrics(int cardH, int gap) {
    }

    private record PlacedModule(HubModule module, Rect rect) {
    }
}
