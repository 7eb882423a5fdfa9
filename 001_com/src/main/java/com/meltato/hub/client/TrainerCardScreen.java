/*
 * Draws a player's trainer card and, when the payload is editable, lets the player equip or buy
 * cosmetics, set a nickname and choose which stats others can see. Data arrives as a
 * TrainerCardPayload through receivePayload or a constructor, and requestData asks the server for
 * one. Changes go out as TrainerCardActionPayload sends, and the screen waits for the next payload
 * instead of editing its own copy. Each frame and each click recompute positions from layout(),
 * and every hit test repeats the geometry of its draw method, so both sides must change together.
 * Shared state is the payload, the tab, the popup chain and per-list scroll offsets.
 */
package com.meltato.hub.client;

import com.meltato.hub.network.TrainerCardActionPayload;
import com.meltato.hub.network.TrainerCardPayload;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1068;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5251;
import net.minecraft.class_742;
import net.minecraft.class_7923;
import net.minecraft.class_8685;

import org.joml.Quaternionf;

/**
 * Holds one payload at a time, and a null payload means data is still loading. Every reader checks
 * for that null and falls back to defaults such as "Trainer", "" or empty lists. Editable and
 * read-only modes share the same render and click methods, but layout() gives them different
 * geometry.
 */
public final class TrainerCardScreen extends class_437 {
    /**
     * Colors are 0xAARRGGBB. BACKDROP is the only partly transparent panel color (alpha 0xB8), and
     * it covers the whole screen before anything else is drawn each frame.
     */
    private static final int BACKDROP = 0xB80B1017;
    private static final int PANEL = 0xFF18222D;
    private static final int SCROLL_PANEL = 0xFF131C25;
    private static final int CARD = 0xFF202C38;
    private static final int CARD_HOVER = 0xFF273644;
    private static final int BORDER = 0xFF344452;
    private static final int STATUS_BG = 0xFF111820;
    private static final int BADGE_SLOT = 0xFF1A222A;
    private static final int TEXT_PRIMARY = 0xFFEAF2EA;
    private static final int TEXT_SECONDARY = 0xFFB9C6B8;
    private static final int TEXT_MUTED = 0xFF7E8E87;
    private static final int GOLD = 0xFFE0B45B;
    private static final int RED = 0xFFE56B6F;
    private static final int GREEN = 0xFF66D18F;
    /**
     * Cosmetic popup rows advance by ROW_H, or by ROW_H_EXPANDED for the hovered row, and each is
     * drawn 4 px shorter to leave a gap. cosmeticsContentHeight adds the 16 px difference only
     * once because at most one row is expanded.
     */
    private static final int ROW_H = 34;
    private static final int ROW_H_EXPANDED = 50;
    /**
     * Row heights for the slot list drawn by renderSlots, where the hovered row grows from 34 to
     * 50 px.
     */
    private static final int SLOT_ROW_H = 34;
    private static final int SLOT_ROW_H_EXPANDED = 50;
    /**
     * PUBLIC_ROW_H is the stride of the stat visibility toggles. PUBLIC_VIEW_ROW_H is the stride
     * of the read-only showcase rows, which are drawn 3 px shorter.
     */
    private static final int PUBLIC_ROW_H = 22;
    private static final int PUBLIC_VIEW_ROW_H = 24;
    /**
     * Clip regions are shrunk by 2 px on every side, so a panel's 1 px border stays outside the
     * clipped content.
     */
    private static final int PANEL_CLIP_INSET = 2;
    /**
     * Rows start 6 px inside their panel. Their width is the panel width minus 12 minus this
     * inset, which keeps them clear of the scrollbar that renderScrollbar draws 5 px from the
     * panel's right edge.
     */
    private static final int ROW_INSET = 6;
    /**
     * The color grid places 28 px square swatches on a 36 px pitch (size plus gap).
     * colorGridColumns, renderColorGrid and colorGridIndexAt all rely on this pitch.
     */
    private static final int COLOR_SWATCH_SIZE = 28;
    private static final int COLOR_SWATCH_GAP = 8;
    /**
     * The card keeps a 4:3 ratio between its long and short sides, whichever way it is oriented.
     * fitTrainerCardLongSide and trainerCardShortSide both use this pair.
     */
    private static final int HORIZONTAL_CARD_ASPECT_W = 4;
    private static final int HORIZONTAL_CARD_ASPECT_H = 3;
    /**
     * Each of the four fixed cosmetics preview rows takes 36 px, and 31 px of that is drawn. The
     * hover test uses the same 31 px.
     */
    private static final int COSMETIC_PREVIEW_ROW_H = 36;
    private static final int BADGE_ICON_SIZE = 16;
    /**
     * fillCircle draws scanlines from -radius to +radius inclusive, so a radius of 11 gives a 23
     * px holder. Holders sit 28 px apart (23 + 5), and the fill circle is inset 2 px to leave a
     * visible outline ring.
     */
    private static final int BADGE_HOLDER_RADIUS = 11;
    private static final int BADGE_HOLDER_DIAMETER = 23;
    private static final int BADGE_HOLDER_GAP = 5;
    private static final int BADGE_HOLDER_INNER_INSET = 2;
    /**
     * These pseudo-slot keys are stored in popupSlot in place of real slot names. Their leading
     * "__" keeps them from colliding with server slot names. groupedCosmeticPopup recognises all
     * twelve, and chatPreviewPopup recognises the first three.
     */
    private static final String POPUP_NAME_PREVIEW = "__name_preview";
    private static final String POPUP_PREFIX_PREVIEW = "__prefix_preview";
    private static final String POPUP_CHAT_PREVIEW = "__chat_preview";
    private static final String POPUP_CARD_TITLE_PREVIEW = "__card_title_preview";
    private static final String POPUP_CARD_NAME_PREVIEW = "__card_name_preview";
    private static final String POPUP_CARD_MONEY_PREVIEW = "__card_money_preview";
    private static final String POPUP_CARD_LEAGUE_PREVIEW = "__card_league_preview";
    private static final String POPUP_CARD_ZA_PREVIEW = "__card_za_preview";
    private static final String POPUP_CARD_HEAD_PREVIEW = "__card_head_preview";
    private static final String POPUP_CARD_TEAM_PREVIEW = "__card_team_preview";
    private static final String POPUP_CARD_BADGE_PREVIEW = "__card_badge_preview";
    private static final String POPUP_CARD_BACKGROUND_PREVIEW = "__card_background_preview";

    /**
     * activeSlots returns this list only for the TRAINER_CARD tab. Its order is the row order in
     * renderSlots.
     */
    private static final List<String> TRAINER_CARD_SLOTS = List.of(
            "TRAINER_CARD_TITLE",
            "TRAINER_CARD_ROTATION",
            "TRAINER_CARD_HEAD_FRAME",
            "TRAINER_CARD_COBBLEMON_FRAME",
            "TRAINER_CARD_TEAM_DISPLAY",
            "TRAINER_CARD_MONEY_COLOR",
            "TRAINER_CARD_ZA_RANK_COLOR",
            "TRAINER_CARD_SEASON_POSITION_COLOR",
            "TRAINER_CARD_NAME_COLOR",
            "TRAINER_CARD_TITLE_COLOR",
            "TRAINER_CARD_STAR_COLOR",
            "TRAINER_CARD_BADGE_BACKGROUND",
            "TRAINER_CARD_BADGE_OUTLINE",
            "TRAINER_CARD_COBBLEMON_BACKGROUND",
            "TRAINER_CARD_FRAME",
            "TRAINER_CARD_BACKGROUND",
            "TRAINER_CARD_BADGE"
    );
    /**
     * activeSlots returns this list for every tab other than TRAINER_CARD.
     */
    private static final List<String> COSMETIC_SLOTS = List.of("CHAT_TITLE", "CHAT_COLOR", "CHAT_STYLE", "USERNAME_COLOR", "USERNAME_STYLE", "NICKNAME", "OVERWORLD_DISPLAY");
    /**
     * Sets the order of the "Equipped" rows in publicViewRows. Equipped keys missing from this
     * list get no row, so a new slot must be added here to appear in the showcase.
     */
    private static final List<String> ALL_SLOTS = List.of(
            "TRAINER_CARD_TITLE",
            "TRAINER_CARD_ROTATION",
            "TRAINER_CARD_HEAD_FRAME",
            "TRAINER_CARD_COBBLEMON_FRAME",
            "TRAINER_CARD_TEAM_DISPLAY",
            "TRAINER_CARD_MONEY_COLOR",
            "TRAINER_CARD_ZA_RANK_COLOR",
            "TRAINER_CARD_SEASON_POSITION_COLOR",
            "TRAINER_CARD_NAME_COLOR",
            "TRAINER_CARD_TITLE_COLOR",
            "TRAINER_CARD_STAR_COLOR",
            "TRAINER_CARD_BADGE_BACKGROUND",
            "TRAINER_CARD_BADGE_OUTLINE",
            "TRAINER_CARD_COBBLEMON_BACKGROUND",
            "CHAT_TITLE",
            "CHAT_COLOR",
            "CHAT_STYLE",
            "USERNAME_COLOR",
            "USERNAME_STYLE",
            "NICKNAME",
            "CHAT_FLARE",
            "OVERWORLD_DISPLAY",
            "TRAINER_CARD_FRAME",
            "TRAINER_CARD_BACKGROUND",
            "TRAINER_CARD_BADGE"
    );
    /**
     * A popup for any slot in this set shows a swatch grid instead of text rows, and uses
     * colorPopupListRect, which has no title line. matchingCosmetics also sorts these slots by the
     * fixed color order in cosmeticSortIndex.
     */
    private static final Set<String> COLOR_PREVIEW_SLOTS = Set.of(
            "TRAINER_CARD_HEAD_FRAME",
            "TRAINER_CARD_COBBLEMON_FRAME",
            "TRAINER_CARD_FRAME",
            "TRAINER_CARD_BACKGROUND",
            "TRAINER_CARD_MONEY_COLOR",
            "TRAINER_CARD_ZA_RANK_COLOR",
            "TRAINER_CARD_SEASON_POSITION_COLOR",
            "TRAINER_CARD_NAME_COLOR",
            "TRAINER_CARD_TITLE_COLOR",
            "TRAINER_CARD_STAR_COLOR",
            "TRAINER_CARD_BADGE_BACKGROUND",
            "TRAINER_CARD_BADGE_OUTLINE",
            "TRAINER_CARD_COBBLEMON_BACKGROUND",
            "CHAT_COLOR",
            "USERNAME_COLOR"
    );

    /**
     * Null until the first payload arrives. receivePayload swaps in the whole object, and render,
     * hit tests and labels all read it afresh each frame.
     */
    private TrainerCardPayload payload;
    /**
     * Set only through the UUID constructor. requestData uses it to choose between a view request
     * and a self request.
     */
    private final UUID pendingViewTargetId;
    /**
     * Before any payload exists, isEditable returns the negation of this flag. A public view
     * therefore starts read-only, and the other constructors start editable.
     */
    private final boolean pendingPublicView;
    /**
     * The tab shown on the right side. Tab clicks change it, and it selects the panel drawn,
     * scrolled and hit-tested.
     */
    private EditTab editTab = EditTab.COSMETICS;
    /**
     * Updated whenever a popup opens. Grouped popups store their first child slot here. The
     * no-argument matchingCosmetics and renderSlots read it.
     */
    private String selectedSlot = "TRAINER_CARD_TITLE";
    /**
     * Pixel offsets into each scrolling list. Scroll events change them in steps, and each render
     * method clamps them to the current content height.
     */
    private int cosmeticScrollOffset;
    private int slotScrollOffset;
    private int publicStatScrollOffset;
    /**
     * An empty string means no popup is open. Otherwise it holds either a real slot name, which
     * shows that slot's cosmetic list, or one of the POPUP_* keys, which shows a group of buttons.
     */
    private String popupSlot = "";
    /**
     * The grouped popup to return to when a child popup closes. It is empty for popups opened from
     * the main panel.
     */
    private String parentPopupSlot = "";
    /**
     * Reset to 0 on every popup change, so each list opens at its top.
     */
    private int popupScrollOffset;
    /**
     * When non-null, render draws a locked-item overlay above the open popup, and the click
     * handler sends every left click to handleLockedCosmeticPopupClick until the overlay is
     * dismissed.
     */
    private TrainerCardPayload.CosmeticEntry lockedPopupEntry;
    /**
     * Created in method_25426. Its position and width are set again every frame by
     * renderNicknamePopup, so the sizes given at creation do not matter.
     */
    private class_342 nicknameBox;
    /**
     * Holds one FloatingState per ResolvedPokemon.cacheKey, reused across frames so each drawn
     * model keeps its state. Entries are never removed while this screen exists.
     */
    private final Map<String, FloatingState> pokemonStates = new HashMap<>();

    /**
     * Opens the viewer's own card with no data. It is editable while loading, and method_25426
     * sends a self request.
     */
    public TrainerCardScreen() {
        this(null, null, false);
    }

    /**
     * Used by receivePayload when another screen is showing. Since the payload is already present,
     * method_25426 sends no request.
     */
    private TrainerCardScreen(TrainerCardPayload payload) {
        this(payload, null, false);
    }

    /**
     * Opens a read-only card for another player. requestData asks for that player's card.
     */
    private TrainerCardScreen(UUID pendingViewTargetId) {
        this(null, pendingViewTargetId, true);
    }

    /**
     * All constructors lead here. The payload may be null, and the two pending fields are final,
     * so a screen never switches between self and public requests.
     */
    private TrainerCardScreen(TrainerCardPayload payload, UUID pendingViewTargetId, boolean pendingPublicView) {
        super(class_2561.method_43470("Trainer Card"));
        this.payload = payload;
        this.pendingViewTargetId = pendingViewTargetId;
        this.pendingPublicView = pendingPublicView;
    }

    /**
     * Runs when the screen is initialised. It builds a fresh nickname box with 48 passed to
     * method_1880, then requests data only when no payload is held.
     */
    @Override
    protected void method_25426() {
        this.nicknameBox = new class_342(this.field_22793, 0, 0, 100, 18, class_2561.method_43470("Nickname"));
        this.nicknameBox.method_1880(48);
        this.nicknameBox.method_1858(false);

        if (this.payload == null) {
            requestData();
        }
    }

    /**
     * Replaces the client's current screen with a new read-only screen for targetId. The data
     * later reaches it through receivePayload.
     */
    public static void openPublicView(UUID targetId) {
        class_310.method_1551().method_1507(new TrainerCardScreen(targetId));
    }

    /**
     * When a TrainerCardScreen is already showing, the payload is swapped in place, keeping the
     * tab, popups and scroll positions, and the locked overlay is re-synced with the new entries.
     * Otherwise a new screen is opened with the payload.
     */
    public static void receivePayload(TrainerCardPayload payload) {
        class_310 client = class_310.method_1551();
        if (client.field_1755 instanceof TrainerCardScreen screen) {
            screen.payload = payload;
            screen.refreshLockedPopupEntry();
        } else {
            client.method_1507(new TrainerCardScreen(payload));
        }
    }

    /**
     * Paints back to front: the backdrop first, then either the read-only card with its back
     * button and status, or the editing panel, card preview, tabs and tab content. Popups come
     * last so they cover the panels.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, BACKDROP);

        // Layout is recomputed every frame from the screen size and the equipped orientation, so
        // window resizes and rotation changes take effect on the next frame.
        Layout layout = layout();
        boolean editable = isEditable();
        // The read-only path draws only the card, the back button and the status line. Clicks on
        // the card do nothing in this mode, because the click handler stops after the back button.
        if (!editable) {
            renderPreview(graphics, layout, partialTick);
            renderBackButton(graphics, layout, mouseX, mouseY);
            renderStatus(graphics, layout);
            // The loading text sits inside the card area, because the card still draws with
            // default values while the payload is null.
            if (this.payload == null) {
                graphics.method_51433(this.field_22793, loadingText(), layout.leftX + 12, layout.previewY + 12, TEXT_SECONDARY, false);
            }
            return;
        }

        // The panel title is trimmed to the panel width minus 116 px, which leaves room for the
        // back button in the top-right corner.
        fillBordered(graphics, layout.x, layout.y, layout.w, layout.h, PANEL, BORDER);
        graphics.method_51433(this.field_22793, titleText(), layout.x + 18, layout.y + 8, TEXT_PRIMARY, false);
        drawTrimmed(graphics, subtitleText(), layout.x + 18, layout.y + 22, layout.w - 116, TEXT_SECONDARY);
        renderBackButton(graphics, layout, mouseX, mouseY);

        renderPreview(graphics, layout, partialTick);
        renderPreviewHint(graphics, layout);

        renderEditTabs(graphics, layout, mouseX, mouseY);
        if (editTab == EditTab.COSMETICS) {
            renderCosmeticsPreview(graphics, layout, mouseX, mouseY);
        } else {
            renderPublicStatsSettings(graphics, layout, mouseX, mouseY);
        }
        // The locked overlay is drawn only inside this branch, so it appears only while some popup
        // is open. showNicknameLockIfNeeded sets it while the NICKNAME popup is open.
        if (!this.popupSlot.isBlank()) {
            renderCosmeticPopup(graphics, layout, mouseX, mouseY);
            if (this.lockedPopupEntry != null) {
                renderLockedCosmeticPopup(graphics, layout, mouseX, mouseY);
            }
        }
        // The status line is drawn after the popups, so a server message stays visible over them.
        renderStatus(graphics, layout);
        if (this.payload == null) {
            graphics.method_51433(this.field_22793, loadingText(), layout.rightX, layout.cosmeticY + 12, TEXT_SECONDARY, false);
        }
    }

    /**
     * Handles only button 0 and passes other buttons to super. While any popup is open, every left
     * click returns true so nothing beneath reacts. A click outside the popup closes it, or
     * returns to its parent, instead of reaching the panel.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }
        Layout layout = layout();
        // Checks run in this order: locked overlay, grouped popups, nickname editor, then the
        // plain cosmetic list popup handled in the rest of this block.
        if (!this.popupSlot.isBlank()) {
            if (this.lockedPopupEntry != null) {
                return handleLockedCosmeticPopupClick(layout, mouseX, mouseY);
            }
            if (groupedCosmeticPopup(this.popupSlot)) {
                return handleGroupedCosmeticPopupClick(layout, mouseX, mouseY);
            }
            if ("NICKNAME".equals(this.popupSlot)) {
                return handleNicknamePopupClick(layout, mouseX, mouseY);
            }
            Rect popup = popupRect(layout);
            boolean colorSelector = colorPreviewSlot(this.popupSlot);
            boolean badgeSelector = "TRAINER_CARD_BADGE".equals(this.popupSlot);
            // Color popups have no title line, so their list starts 20 px higher than the list in
            // other popups. The hit test must use the same rectangle that renderCosmeticPopup
            // drew.
            Rect list = colorSelector ? colorPopupListRect(popup) : popupListRect(popup);
            Rect clear = popupClearRect(popup);
            // Clear sends a clear for the whole slot. The badge popup stays open afterwards, while
            // other popups close or step back to their parent.
            if (contains(clear.x(), clear.y(), clear.w(), clear.h(), mouseX, mouseY)) {
                sendClear(this.popupSlot);
                if (!badgeSelector) {
                    closeOrReturnToParentPopup();
                }
                return true;
            }
            List<TrainerCardPayload.CosmeticEntry> entries = matchingCosmetics(this.popupSlot);
            // The hit test matches how the popup was drawn: a swatch grid for color slots,
            // fixed-height rows for badges, and rows with hover expansion for everything else.
            int index = colorSelector ? colorGridIndexAt(entries, list, mouseX, mouseY) : badgeSelector ? compactCosmeticIndexAt(entries, list, mouseX, mouseY) : cosmeticIndexAt(entries, list, mouseX, mouseY);
            if (index >= 0) {
                TrainerCardPayload.CosmeticEntry entry = entries.get(index);
                // Clicking an unlocked entry equips it. Clicking a locked entry sends nothing and
                // opens the locked overlay for that entry instead. The badge popup stays open
                // after equipping, and isEquipped checks badge membership in a list, so several
                // badge rows can show as equipped.
                if (entry.unlocked()) {
                    sendEquip(this.popupSlot, entry.id());
                    if (!badgeSelector) {
                        closeOrReturnToParentPopup();
                    }
                } else {
                    this.lockedPopupEntry = entry;
                }
                return true;
            }
            // A click inside the popup that hits nothing is still consumed, so it never reaches
            // the panel underneath.
            if (!contains(popup.x(), popup.y(), popup.w(), popup.h(), mouseX, mouseY)) {
                closeOrReturnToParentPopup();
            }
            return true;
        }
        // The back button goes to the hub on an editable card. On a read-only card it calls
        // method_1507 on the client with null.
        if (contains(layout.backX, layout.backY, layout.backW, layout.backH, mouseX, mouseY)) {
            if (isEditable()) {
                MeltaToHubClient.openHub();
            } else if (this.field_22787 != null) {
                this.field_22787.method_1507(null);
            }
            return true;
        }
        // Read-only screens have nothing else to click, so the remaining checks apply only to
        // editable cards.
        if (!isEditable()) {
            return super.method_25402(mouseX, mouseY, button);
        }
        // Card preview parts are tested before the tabs. Any click inside the card opens some
        // popup, because the background key is the fallback.
        String previewPopup = trainerCardPreviewPopupAt(layout, mouseX, mouseY);
        if (!previewPopup.isBlank()) {
            openPopup(previewPopup);
            return true;
        }
        // The tab at rightX is drawn as "Public View" and the one at publicTabX as "Cosmetics"
        // (see renderEditTabs). These checks must stay paired with those positions.
        if (contains(layout.rightX, layout.tabY, layout.tabW, layout.tabH, mouseX, mouseY)) {
            this.editTab = EditTab.PUBLIC_VIEW;
            closePopup();
            return true;
        }
        if (contains(layout.publicTabX, layout.tabY, layout.tabW, layout.tabH, mouseX, mouseY)) {
            this.editTab = EditTab.COSMETICS;
            closePopup();
            return true;
        }
        // Toggling sends the opposite of the currently shown visibility. The row only changes
        // after the server sends a new payload.
        if (this.editTab == EditTab.PUBLIC_VIEW) {
            int statIndex = publicStatIndexAt(layout, mouseX, mouseY);
            if (statIndex >= 0) {
                TrainerCardPayload.StatEntry stat = publicStats().get(statIndex);
                sendPublicStat(stat.id(), !publicStatVisible(stat.id()));
                return true;
            }
            return super.method_25402(mouseX, mouseY, button);
        }
        // Rows 0 to 2 open the chat and name preview groups. Row 3 opens the plain
        // OVERWORLD_DISPLAY list directly.
        if (this.editTab == EditTab.COSMETICS) {
            String slot = cosmeticPreviewPopupAt(layout, mouseX, mouseY);
            if (!slot.isBlank()) {
                openPopup(slot);
                return true;
            }
            return super.method_25402(mouseX, mouseY, button);
        }
        // Used for the TRAINER_CARD tab's slot list, where a row opens the popup for that slot.
        int slotIndex = slotIndexAt(layout, mouseX, mouseY);
        if (slotIndex >= 0) {
            openPopup(activeSlots().get(slotIndex));
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Opens a top-level popup and discards any parent or locked overlay. For grouped keys,
     * selectedSlot becomes the group's first real slot, for example "TRAINER_CARD_TITLE" for the
     * card title group.
     */
    private void openPopup(String slot) {
        this.popupSlot = slot;
        this.parentPopupSlot = "";
        this.popupScrollOffset = 0;
        this.lockedPopupEntry = null;
        List<String> grouped = groupedPopupSlots(slot);
        this.selectedSlot = grouped.isEmpty() ? slot : grouped.getFirst();
        // Opening the nickname editor copies the saved nickname into the box. If the custom
        // nickname cosmetic is locked, the locked overlay opens at once.
        if ("NICKNAME".equals(this.popupSlot)) {
            syncNicknameBox();
            showNicknameLockIfNeeded();
        }
    }

    /**
     * Opens a slot popup from inside a grouped popup and records the group, so
     * closeOrReturnToParentPopup can go back one level instead of closing everything.
     */
    private void openChildPopup(String parent, String slot) {
        this.popupSlot = slot;
        this.parentPopupSlot = parent;
        this.selectedSlot = slot;
        this.popupScrollOffset = 0;
        this.lockedPopupEntry = null;
        if ("NICKNAME".equals(slot)) {
            syncNicknameBox();
            showNicknameLockIfNeeded();
        }
    }

    /**
     * Steps back one level when a parent is recorded, and resets the scroll for the parent's
     * content. Otherwise it closes all popups.
     */
    private void closeOrReturnToParentPopup() {
        if (!this.parentPopupSlot.isBlank()) {
            this.popupSlot = this.parentPopupSlot;
            this.parentPopupSlot = "";
            this.popupScrollOffset = 0;
            return;
        }
        closePopup();
    }

    /**
     * Clears the whole popup chain, including the locked overlay. Tab switches call it as well.
     */
    private void closePopup() {
        this.popupSlot = "";
        this.parentPopupSlot = "";
        this.popupScrollOffset = 0;
        this.lockedPopupEntry = null;
    }

    /**
     * Buy works only when the entry is purchasable and the click lands on its rectangle. It sends
     * the purchase and dismisses the overlay, leaving the underlying popup open until the next
     * payload shows the result. Close or a click outside dismisses the overlay, and other clicks
     * inside it are swallowed.
     */
    private boolean handleLockedCosmeticPopupClick(Layout layout, double mouseX, double mouseY) {
        Rect popup = lockedPopupRect(layout);
        Rect buy = lockedBuyRect(popup);
        Rect close = lockedCloseRect(popup);
        if (this.lockedPopupEntry != null
                && this.lockedPopupEntry.purchasable()
                && contains(buy.x(), buy.y(), buy.w(), buy.h(), mouseX, mouseY)) {
            sendBuy(this.lockedPopupEntry.id());
            this.lockedPopupEntry = null;
            return true;
        }
        if (contains(close.x(), close.y(), close.w(), close.h(), mouseX, mouseY)
                || !contains(popup.x(), popup.y(), popup.w(), popup.h(), mouseX, mouseY)) {
            this.lockedPopupEntry = null;
            return true;
        }
        return true;
    }

    /**
     * The three chat preview groups have their own button layout. The other groups show one button
     * per slot from groupedPopupSlots, and each button opens that slot as a child popup.
     */
    private boolean handleGroupedCosmeticPopupClick(Layout layout, double mouseX, double mouseY) {
        Rect popup = popupRect(layout);
        if (chatPreviewPopup(this.popupSlot)) {
            return handleChatPreviewPopupClick(popup, mouseX, mouseY);
        }
        int index = groupedPopupSlotIndexAt(popup, mouseX, mouseY);
        if (index >= 0) {
            List<String> slots = groupedPopupSlots(this.popupSlot);
            // Guards against a button index beyond the current group's slots.
            // groupedPopupSlotIndexAt counts the same list, so this should normally hold.
            if (index < slots.size()) {
                openChildPopup(this.popupSlot, slots.get(index));
            }
            return true;
        }
        // A click outside the grouped popup closes everything. Unlike list popups, these have no
        // parent to return to.
        if (!contains(popup.x(), popup.y(), popup.w(), popup.h(), mouseX, mouseY)) {
            closePopup();
        }
        return true;
    }

    /**
     * The name group maps its preview row to the nickname editor and its left and right buttons to
     * username style and color. The prefix group maps both its preview row and its full-width
     * button to CHAT_TITLE. The chat group maps only its two buttons, so clicking its preview row
     * does nothing.
     */
    private boolean handleChatPreviewPopupClick(Rect popup, double mouseX, double mouseY) {
        String parent = this.popupSlot;
        if (POPUP_NAME_PREVIEW.equals(parent)) {
            Rect preview = chatPreviewPrimaryRect(popup);
            if (contains(preview.x(), preview.y(), preview.w(), preview.h(), mouseX, mouseY)) {
                openChildPopup(parent, "NICKNAME");
                return true;
            }
            Rect style = chatPreviewLeftButtonRect(popup);
            if (contains(style.x(), style.y(), style.w(), style.h(), mouseX, mouseY)) {
                openChildPopup(parent, "USERNAME_STYLE");
                return true;
            }
            Rect color = chatPreviewRightButtonRect(popup);
            if (contains(color.x(), color.y(), color.w(), color.h(), mouseX, mouseY)) {
                openChildPopup(parent, "USERNAME_COLOR");
                return true;
            }
        } else if (POPUP_CHAT_PREVIEW.equals(parent)) {
            Rect style = chatPreviewLeftButtonRect(popup);
            if (contains(style.x(), style.y(), style.w(), style.h(), mouseX, mouseY)) {
                openChildPopup(parent, "CHAT_STYLE");
                return true;
            }
            Rect color = chatPreviewRightButtonRect(popup);
            if (contains(color.x(), color.y(), color.w(), color.h(), mouseX, mouseY)) {
                openChildPopup(parent, "CHAT_COLOR");
                return true;
            }
        } else if (POPUP_PREFIX_PREVIEW.equals(parent)) {
            Rect preview = chatPreviewPrimaryRect(popup);
            Rect button = chatPreviewFullButtonRect(popup);
            if (contains(preview.x(), preview.y(), preview.w(), preview.h(), mouseX, mouseY)
                    || contains(button.x(), button.y(), button.w(), button.h(), mouseX, mouseY)) {
                openChildPopup(parent, "CHAT_TITLE");
                return true;
            }
        }
        if (!contains(popup.x(), popup.y(), popup.w(), popup.h(), mouseX, mouseY)) {
            closePopup();
        }
        return true;
    }

    /**
     * Handles clicks in the nickname editor, whose buttons come from nicknameSaveRect,
     * nicknameClearRect and nicknameInputRect.
     */
    private boolean handleNicknamePopupClick(Layout layout, double mouseX, double mouseY) {
        Rect popup = popupRect(layout);
        Rect save = nicknameSaveRect(popup);
        Rect clear = nicknameClearRect(popup);
        Rect input = nicknameInputRect(popup);
        if (contains(save.x(), save.y(), save.w(), save.h(), mouseX, mouseY)) {
            // A non-blank nickname is blocked while the custom nickname cosmetic is locked, and
            // the locked overlay shows instead. A blank text box is still sent, which asks the
            // server for an empty nickname.
            if (!nicknameIsBlank(this.nicknameBox == null ? "" : this.nicknameBox.method_1882()) && showNicknameLockIfNeeded()) {
                return true;
            }
            sendNickname(this.nicknameBox == null ? "" : this.nicknameBox.method_1882());
            closeOrReturnToParentPopup();
            return true;
        }
        // Clear always sends an empty nickname, even when the cosmetic is locked.
        if (contains(clear.x(), clear.y(), clear.w(), clear.h(), mouseX, mouseY)) {
            sendNickname("");
            closeOrReturnToParentPopup();
            return true;
        }
        // The lock is checked before the box gets the click, so a locked player sees the overlay
        // instead of a focused field.
        if (this.nicknameBox != null && contains(input.x(), input.y(), input.w(), input.h(), mouseX, mouseY)) {
            if (showNicknameLockIfNeeded()) {
                return true;
            }
            this.nicknameBox.method_25402(mouseX, mouseY, 0);
            this.nicknameBox.method_25365(true);
            return true;
        }
        // The nickname popup is a child of the name group when opened from there, so an outside
        // click returns to that group.
        if (!contains(popup.x(), popup.y(), popup.w(), popup.h(), mouseX, mouseY)) {
            closeOrReturnToParentPopup();
        }
        return true;
    }

    /**
     * While the nickname editor is open, key events go to the text box first. A locked nickname
     * cosmetic turns every key event into the locked overlay. Events the box does not consume fall
     * through to super.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // The box is only null before method_25426 has run.
        if ("NICKNAME".equals(this.popupSlot) && this.nicknameBox != null) {
            if (showNicknameLockIfNeeded()) {
                return true;
            }
            if (this.nicknameBox.method_25404(keyCode, scanCode, modifiers)) {
                return true;
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Same gating as the key handler, for typed characters: the lock check comes first, then the
     * box, then super.
     */
    @Override
    public boolean method_25400(char chr, int modifiers) {
        if ("NICKNAME".equals(this.popupSlot) && this.nicknameBox != null) {
            if (showNicknameLockIfNeeded()) {
                return true;
            }
            if (this.nicknameBox.method_25400(chr, modifiers)) {
                return true;
            }
        }
        return super.method_25400(chr, modifiers);
    }

    /**
     * With an editable card and an open popup, every scroll event is consumed, but only a scroll
     * over the popup's list moves it. Each event moves 22 px for popups or 18 px for panels,
     * whatever its magnitude, because only the sign of scrollY is used, and a positive value
     * lowers the offset.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        Layout layout = layout();
        if (isEditable() && !this.popupSlot.isBlank()) {
            // Grouped popups are fixed button layouts with nothing to scroll.
            if (groupedCosmeticPopup(this.popupSlot)) {
                return true;
            }
            Rect popup = popupRect(layout);
            Rect list = colorPreviewSlot(this.popupSlot) ? colorPopupListRect(popup) : popupListRect(popup);
            if (contains(list.x(), list.y(), list.w(), list.h(), mouseX, mouseY)) {
                List<TrainerCardPayload.CosmeticEntry> entries = matchingCosmetics(this.popupSlot);
                int hovered = colorPreviewSlot(this.popupSlot) ? -1 : hoveredCosmeticIndex(entries, list, mouseX, mouseY);
                // The maximum offset is computed the same way render computes it, including the
                // extra 16 px when a row under the pointer is expanded. This keeps the two clamps
                // consistent.
                int contentH = colorPreviewSlot(this.popupSlot) ? colorGridContentHeight(entries, list.w()) : cosmeticsContentHeight(entries, hovered);
                int maxScroll = Math.max(0, contentH - list.h());
                // For example, with 200 px of content in a 150 px list, the offset stays between 0
                // and 50, and each event changes it by 22 px.
                this.popupScrollOffset = class_3532.method_15340(this.popupScrollOffset - ((int) Math.signum(scrollY) * 22), 0, maxScroll);
            }
            return true;
        }
        // Panel scrolling only reacts when the pointer is inside the right-hand section rectangle
        // of an editable card.
        if (isEditable() && contains(layout.rightX, layout.cosmeticY, layout.rightW, layout.cosmeticH, mouseX, mouseY)) {
            if (this.editTab == EditTab.PUBLIC_VIEW) {
                int maxScroll = Math.max(0, publicStatsContentHeight() - layout.cosmeticH);
                this.publicStatScrollOffset = class_3532.method_15340(this.publicStatScrollOffset - ((int) Math.signum(scrollY) * 18), 0, maxScroll);
            } else if (this.editTab == EditTab.COSMETICS) {
                int maxScroll = Math.max(0, cosmeticsPreviewContentHeight() - layout.cosmeticH);
                this.cosmeticScrollOffset = class_3532.method_15340(this.cosmeticScrollOffset - ((int) Math.signum(scrollY) * 18), 0, maxScroll);
            } else {
                int hovered = hoveredSlotIndex(layout, mouseX, mouseY);
                int maxScroll = Math.max(0, slotContentHeight(hovered) - layout.cosmeticH);
                this.slotScrollOffset = class_3532.method_15340(this.slotScrollOffset - ((int) Math.signum(scrollY) * 18), 0, maxScroll);
            }
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Draws the card box for either orientation. Equipped colors are forced opaque, so a
     * cosmetic's color only ever supplies RGB.
     */
    private void renderPreview(class_332 graphics, Layout layout, float partialTick) {
        Layout cardLayout = previewCardLayout(layout);
        int frame = colorForEquipped("TRAINER_CARD_FRAME", GOLD);
        // Without a background cosmetic the card fill is 0xFF263238. The frame color is also
        // passed on as the title's fallback color.
        int background = 0xFF000000 | colorForEquipped("TRAINER_CARD_BACKGROUND", 0x263238);
        fillBordered(graphics, cardLayout.leftX, cardLayout.previewY, cardLayout.leftW, cardLayout.previewH, background, 0xFF000000 | frame);
        if (verticalTrainerCard()) {
            renderVerticalPreview(graphics, cardLayout, frame, partialTick);
        } else {
            renderHorizontalPreview(graphics, cardLayout, frame, partialTick);
        }
    }

    /**
     * The hint box is centered under the card, at most 180 px wide, and sits 6 px below the
     * preview.
     */
    private void renderPreviewHint(class_332 graphics, Layout layout) {
        int hintW = Math.min(layout.leftW, 180);
        int hintX = layout.leftX + (layout.leftW - hintW) / 2;
        int hintY = layout.previewY + layout.previewH + 6;
        fillBordered(graphics, hintX, hintY, hintW, 18, STATUS_BG, BORDER);
        // The hint text is drawn bold in the same RGB as GOLD.
        class_2561 text = class_2561.method_43470("Click Part of Card to Edit!").method_27694(style -> style.method_10982(true).method_27703(class_5251.method_27717(0xE0B45B)));
        graphics.method_51439(this.field_22793, text, hintX + (hintW - this.field_22793.method_27525(text)) / 2, hintY + 5, GOLD, false);
    }

    /**
     * The horizontal layout puts the title and money in the top row and the player head at the top
     * right. Name, league and ZA lines follow at a 12 px step, with the team row above the badge
     * strip at the bottom. Hidden stats come back blank from statValue, and their lines are
     * skipped. horizontalPreviewPopupAt repeats this geometry for clicks.
     */
    private void renderHorizontalPreview(class_332 graphics, Layout layout, int frame, float partialTick) {
        String player = this.payload == null ? "Trainer" : this.payload.playerName();
        String title = displayNameForEquipped("TRAINER_CARD_TITLE", "Trainer");
        List<String> badgeIcons = badgeIconIds();
        String league = formatLeagueLine(statValue("meltato_gym_league:stat/season_role"));
        String zaRank = statValue("syvavik:stat/rank");
        String zaRecord = statValue("syvavik:stat/record");
        String money = formatMoney(statValue("meltato_hub:stat/money"));
        List<String> team = selectedTeamSpecies();
        int titleColor = colorForEquipped("TRAINER_CARD_TITLE_COLOR", frame);
        int nameColor = colorForEquipped("TRAINER_CARD_NAME_COLOR", TEXT_PRIMARY);
        int moneyColor = colorForEquipped("TRAINER_CARD_MONEY_COLOR", GOLD);
        int leagueColor = colorForEquipped("TRAINER_CARD_SEASON_POSITION_COLOR", TEXT_SECONDARY);
        int zaColor = colorForEquipped("TRAINER_CARD_ZA_RANK_COLOR", TEXT_SECONDARY);
        // All positions are relative to a 12 px padding inside the card.
        int pad = 12;
        int left = layout.leftX + pad;
        int right = layout.leftX + layout.leftW - pad;
        int bottom = layout.previewY + layout.previewH - pad;
        // The head size is a fifth of the card height, clamped to 28..42. A 465 px tall card gives
        // 93, which is clamped to 42.
        int headSize = class_3532.method_15340(layout.previewH / 5, 28, 42);
        int headX = right - headSize;
        int headY = layout.previewY + 12;
        // The text column ends 10 px left of the head but is never narrower than 96 px, even on
        // very small cards.
        int textW = Math.max(96, headX - left - 10);
        int headGap = 6;
        // The money width is the measured text width plus 2, capped at 84 px. The title then gives
        // up that width plus an 8 px gap, but keeps at least 58 px.
        int moneyW = money.isBlank() ? 0 : Math.min(84, this.field_22793.method_1727(money) + 2);
        int titleTextW = Math.max(58, textW - (moneyW == 0 ? 0 : moneyW + 8));
        int titleY = layout.previewY + 12;
        drawTrimmed(graphics, title, left, titleY, titleTextW, titleColor);
        if (!money.isBlank()) {
            drawRightTrimmed(graphics, money, headX - headGap, titleY, moneyW, moneyColor);
        }
        // The name always takes the line at +28. Later lines only advance lineY when they are
        // drawn, so missing stats leave no gaps.
        int lineY = layout.previewY + 28;
        int compactStep = 12;
        drawTrimmed(graphics, player, left, lineY, textW, nameColor);
        lineY += compactStep;
        // The league text is first compacted by formatLeagueLine. For example "Season 3 Champion"
        // becomes "S3 Champion".
        if (!league.isBlank()) {
            drawTrimmed(graphics, league, left, lineY, textW, leagueColor);
            lineY += compactStep;
        }
        String zaLine = horizontalZaLine(zaRank, zaRecord);
        if (!zaLine.isBlank()) {
            drawTrimmed(graphics, zaLine, left, lineY, textW, zaColor);
            lineY += compactStep;
        }
        // An empty stat list shows a hint. Up to three generic stats are drawn only when both the
        // league and the ZA rank are blank, so they fill the space those lines would use.
        if (this.payload != null && this.payload.stats().isEmpty()) {
            drawTrimmed(graphics, "Stats appear here when providers are installed.", left, lineY, textW, TEXT_MUTED);
        } else if (league.isBlank() && zaRank.isBlank()) {
            renderGenericStats(graphics, layout, lineY);
        }
        // The star count comes from championStarCount, which returns 0 when the champion stat is
        // hidden.
        drawPlayerHead(graphics, headX, headY, headSize, championStarCount());
        // The badge strip's top is 23 px above the padded bottom edge. The team row is placed
        // relative to it.
        int badgeY = bottom - BADGE_HOLDER_DIAMETER;
        if (!badgeIcons.isEmpty()) {
            renderBadgeIcons(graphics, badgeIcons, left, badgeY, right - left);
        }
        if (!team.isEmpty()) {
            int teamGap = 4;
            // Six team slots share the text width with five 4 px gaps, clamped to 20..30 px. For a
            // 596 px inner width, (596 - 20) / 6 = 96, clamped to 30, and the row starts 38 px
            // above the badge strip.
            int teamSize = class_3532.method_15340((right - left - teamGap * 5) / 6, 20, 30);
            int teamY = badgeY - teamSize - 8;
            renderChampionTeamGrid(graphics, team, left, teamY, 6, teamSize, teamGap, partialTick);
        }
    }

    /**
     * The vertical layout stacks title, name, league and ZA lines on the left, puts money at the
     * top right and a two-column team grid at the right, with badges along the bottom. Unlike the
     * horizontal layout, it shows the raw league text and always takes the team from the
     * champion_team stat.
     */
    private void renderVerticalPreview(class_332 graphics, Layout layout, int frame, float partialTick) {
        String player = this.payload == null ? "Trainer" : this.payload.playerName();
        String title = displayNameForEquipped("TRAINER_CARD_TITLE", "Trainer");
        List<String> badgeIcons = badgeIconIds();
        String league = statValue("meltato_gym_league:stat/season_role");
        String zaRank = statValue("syvavik:stat/rank");
        String zaRecord = statValue("syvavik:stat/record");
        String money = formatMoney(statValue("meltato_hub:stat/money"));
        List<String> championTeam = statData("meltato_gym_league:stat/champion_team");
        int titleColor = colorForEquipped("TRAINER_CARD_TITLE_COLOR", frame);
        int nameColor = colorForEquipped("TRAINER_CARD_NAME_COLOR", TEXT_PRIMARY);
        int moneyColor = colorForEquipped("TRAINER_CARD_MONEY_COLOR", GOLD);
        int leagueColor = colorForEquipped("TRAINER_CARD_SEASON_POSITION_COLOR", TEXT_SECONDARY);
        int zaColor = colorForEquipped("TRAINER_CARD_ZA_RANK_COLOR", TEXT_SECONDARY);
        // Money gets its measured width plus 4, capped at 82. The title and name keep at least 52
        // px, and the money text at least 64 px.
        int moneyW = money.isBlank() ? 0 : Math.min(82, this.field_22793.method_1727(money) + 4);
        int textW = layout.leftW - 24 - (moneyW == 0 ? 0 : moneyW + 8);
        drawTrimmed(graphics, title, layout.leftX + 12, layout.previewY + 12, Math.max(52, textW), titleColor);
        drawTrimmed(graphics, player, layout.leftX + 12, layout.previewY + 28, Math.max(52, textW), nameColor);
        if (!money.isBlank()) {
            drawRightTrimmed(graphics, money, layout.leftX + layout.leftW - 12, layout.previewY + 12, Math.max(64, moneyW), moneyColor);
        }
        // Stat lines start at +52 and advance 14 px each, skipping lines that are blank.
        int y = layout.previewY + 52;
        if (!league.isBlank()) {
            drawTrimmed(graphics, league, layout.leftX + 12, y, layout.leftW - 24, leagueColor);
            y += 14;
        }
        if (!zaRank.isBlank() || !zaRecord.isBlank()) {
            // For example, rank "A" with record "5W 2L" gives "ZA Rank A  5W 2L". A record alone
            // is shown as is, and a rank alone as "ZA Rank A".
            String zaLine = zaRank.isBlank() ? zaRecord : zaRecord.isBlank() ? "ZA Rank " + zaRank : "ZA Rank " + zaRank + "  " + zaRecord;
            drawTrimmed(graphics, zaLine, layout.leftX + 12, y, layout.leftW - 24, zaColor);
            y += 14;
        }
        // As in the horizontal layout, generic stats appear only when the league, ZA rank and ZA
        // record are all blank.
        if (this.payload != null && this.payload.stats().isEmpty()) {
            drawTrimmed(graphics, "Stats appear here when providers are installed.", layout.leftX + 12, y, layout.leftW - 24, TEXT_MUTED);
        } else if (league.isBlank() && zaRank.isBlank() && zaRecord.isBlank()) {
            renderGenericStats(graphics, layout, y);
        }
        // Two columns of 24 px models with 4 px gaps, 64 px in from the right edge.
        // renderChampionTeamGrid draws at most six.
        if (!championTeam.isEmpty()) {
            renderChampionTeamGrid(graphics, championTeam, layout.leftX + layout.leftW - 64, layout.previewY + 86, 2, 24, 4, partialTick);
        }
        if (!badgeIcons.isEmpty()) {
            // Badges sit 1 px above the card's bottom edge, inside a 12 px margin on each side.
            int badgeY = layout.previewY + layout.previewH - BADGE_HOLDER_DIAMETER - 1;
            renderBadgeIcons(graphics, badgeIcons, layout.leftX + 12, badgeY, layout.leftW - 24);
        }
    }

    /**
     * Returns "" when the point is outside the card. Inside the card it always returns a POPUP_*
     * key, because each layout's hit test falls back to the background group.
     */
    private String trainerCardPreviewPopupAt(Layout layout, double mouseX, double mouseY) {
        Layout cardLayout = previewCardLayout(layout);
        if (!contains(cardLayout.leftX, cardLayout.previewY, cardLayout.leftW, cardLayout.previewH, mouseX, mouseY)) {
            return "";
        }
        return verticalTrainerCard()
                ? verticalPreviewPopupAt(cardLayout, mouseX, mouseY)
                : horizontalPreviewPopupAt(cardLayout, mouseX, mouseY);
    }

    /**
     * Repeats the geometry of renderHorizontalPreview and must change with it. Tests run from the
     * head to the team, and the first match wins. Anything else on the card opens the background
     * group.
     */
    private String horizontalPreviewPopupAt(Layout layout, double mouseX, double mouseY) {
        String league = formatLeagueLine(statValue("meltato_gym_league:stat/season_role"));
        String zaLine = horizontalZaLine(statValue("syvavik:stat/rank"), statValue("syvavik:stat/record"));
        String money = formatMoney(statValue("meltato_hub:stat/money"));
        List<String> team = selectedTeamSpecies();
        List<String> badgeIcons = badgeIconIds();
        int pad = 12;
        int left = layout.leftX + pad;
        int right = layout.leftX + layout.leftW - pad;
        int bottom = layout.previewY + layout.previewH - pad;
        int headSize = class_3532.method_15340(layout.previewH / 5, 28, 42);
        int headX = right - headSize;
        int headY = layout.previewY + 12;
        int textW = Math.max(96, headX - left - 10);
        int moneyW = money.isBlank() ? 0 : Math.min(84, this.field_22793.method_1727(money) + 2);
        int titleTextW = Math.max(58, textW - (moneyW == 0 ? 0 : moneyW + 8));
        int titleY = layout.previewY + 12;
        int lineY = layout.previewY + 28;
        int compactStep = 12;
        // The head box extends 3 px around the head and 20 px below it, so clicks on the champion
        // stars drawn under the head also open the head group.
        if (contains(headX - 3, headY - 3, headSize + 6, headSize + 20, mouseX, mouseY)) {
            return POPUP_CARD_HEAD_PREVIEW;
        }
        // The money text is right-aligned 6 px left of the head, so its hit box starts at headX -
        // 6 - moneyW and adds 4 px of slack.
        if (!money.isBlank() && contains(headX - 6 - moneyW, titleY - 2, moneyW + 4, 12, mouseX, mouseY)) {
            return POPUP_CARD_MONEY_PREVIEW;
        }
        // Title and name boxes start 2 px above the text baseline used in render and are 12 px
        // tall.
        if (contains(left, titleY - 2, titleTextW, 12, mouseX, mouseY)) {
            return POPUP_CARD_TITLE_PREVIEW;
        }
        if (contains(left, lineY - 2, textW, 12, mouseX, mouseY)) {
            return POPUP_CARD_NAME_PREVIEW;
        }
        // lineY advances only past a league line that exists, matching the line skipping in
        // render.
        lineY += compactStep;
        if (!league.isBlank()) {
            if (contains(left, lineY - 2, textW, 12, mouseX, mouseY)) {
                return POPUP_CARD_LEAGUE_PREVIEW;
            }
            lineY += compactStep;
        }
        if (!zaLine.isBlank() && contains(left, lineY - 2, textW, 12, mouseX, mouseY)) {
            return POPUP_CARD_ZA_PREVIEW;
        }
        // The badge strip responds even when no badges are shown, so an empty card can still open
        // the badge group to add some.
        int badgeY = bottom - BADGE_HOLDER_DIAMETER;
        if (contains(left, badgeY - 2, right - left, BADGE_HOLDER_DIAMETER + 4, mouseX, mouseY)) {
            return POPUP_CARD_BADGE_PREVIEW;
        }
        // The team area is tested only when a team is shown, and its size uses the same clamp as
        // render.
        if (!team.isEmpty()) {
            int teamGap = 4;
            int teamSize = class_3532.method_15340((right - left - teamGap * 5) / 6, 20, 30);
            int teamY = badgeY - teamSize - 8;
            if (contains(left, teamY - 2, right - left, teamSize + 4, mouseX, mouseY)) {
                return POPUP_CARD_TEAM_PREVIEW;
            }
        }
        return POPUP_CARD_BACKGROUND_PREVIEW;
    }

    /**
     * Repeats the geometry of renderVerticalPreview. Money is tested before the title because
     * their boxes can share the top row.
     */
    private String verticalPreviewPopupAt(Layout layout, double mouseX, double mouseY) {
        String league = statValue("meltato_gym_league:stat/season_role");
        String zaRank = statValue("syvavik:stat/rank");
        String zaRecord = statValue("syvavik:stat/record");
        String money = formatMoney(statValue("meltato_hub:stat/money"));
        List<String> championTeam = statData("meltato_gym_league:stat/champion_team");
        List<String> badgeIcons = badgeIconIds();
        int moneyW = money.isBlank() ? 0 : Math.min(82, this.field_22793.method_1727(money) + 4);
        int textW = layout.leftW - 24 - (moneyW == 0 ? 0 : moneyW + 8);
        int left = layout.leftX + 12;
        // The money box uses the same right alignment and 64 px minimum as the money text in
        // render.
        if (!money.isBlank() && contains(layout.leftX + layout.leftW - 12 - Math.max(64, moneyW), layout.previewY + 10, Math.max(64, moneyW), 14, mouseX, mouseY)) {
            return POPUP_CARD_MONEY_PREVIEW;
        }
        if (contains(left, layout.previewY + 10, Math.max(52, textW), 14, mouseX, mouseY)) {
            return POPUP_CARD_TITLE_PREVIEW;
        }
        if (contains(left, layout.previewY + 26, Math.max(52, textW), 14, mouseX, mouseY)) {
            return POPUP_CARD_NAME_PREVIEW;
        }
        int y = layout.previewY + 52;
        if (!league.isBlank()) {
            if (contains(left, y - 2, layout.leftW - 24, 14, mouseX, mouseY)) {
                return POPUP_CARD_LEAGUE_PREVIEW;
            }
            y += 14;
        }
        if ((!zaRank.isBlank() || !zaRecord.isBlank()) && contains(left, y - 2, layout.leftW - 24, 14, mouseX, mouseY)) {
            return POPUP_CARD_ZA_PREVIEW;
        }
        // Checked only when a champion team is present, using a fixed 58 px box that starts 2 px
        // before the grid's top-left corner.
        if (!championTeam.isEmpty() && contains(layout.leftX + layout.leftW - 66, layout.previewY + 84, 58, 58, mouseX, mouseY)) {
            return POPUP_CARD_TEAM_PREVIEW;
        }
        // Uses the same bottom offset as the badge row in render, with 2 px of slack above and
        // below.
        int badgeY = layout.previewY + layout.previewH - BADGE_HOLDER_DIAMETER - 1;
        if (contains(left, badgeY - 2, layout.leftW - 24, BADGE_HOLDER_DIAMETER + 4, mouseX, mouseY)) {
            return POPUP_CARD_BADGE_PREVIEW;
        }
        return POPUP_CARD_BACKGROUND_PREVIEW;
    }

    private void renderGenericStats(class_332 graphics, Layout layout, int y) {
        if (this.payload == null) {
            return;
        }
        int drawn = 0;
        for (TrainerCardPayload.StatEntry stat : this.payload.stats()) {
            // Hidden stats are skipped without using up one of the three places.
            if (drawn >= 3 || !previewStatVisible(stat.id())
                    || stat.id().equals("meltato_hub:stat/money")
                    || stat.id().equals("meltato_gym_league:stat/badge_icons")
                    || stat.id().equals("meltato_gym_league:stat/champion_team")) {
                continue;
            }
            drawTrimmed(graphics, stat.label() + ": " + stat.value(), layout.leftX + 12, y + drawn * 13, layout.leftW - 24, TEXT_SECONDARY);
            drawn++;
        }
    }

    /**
     * Centers one row of badge holders in maxW and draws "+n" for icons that do not fit. The list
     * is copied so the fallback badge can be added without changing the caller's list.
     */
    private void renderBadgeIcons(class_332 graphics, List<String> icons, int x, int y, int maxW) {
        List<String> safeIcons = new ArrayList<>(icons);
        TrainerCardPayload.CosmeticEntry equippedBadge = equippedCosmetic("TRAINER_CARD_BADGE");
        // With no icons, the equipped badge cosmetic's own icon id is used, if one resolves.
        if (safeIcons.isEmpty() && equippedBadge != null) {
            safeIcons.add(equippedBadge.iconItemId());
        }
        // Holders fit (maxW + 5) / 28 times, with at least one. For example, a 596 px strip holds
        // 21.
        int max = Math.max(1, (maxW + BADGE_HOLDER_GAP) / (BADGE_HOLDER_DIAMETER + BADGE_HOLDER_GAP));
        int visible = Math.min(safeIcons.size(), max);
        int rowW = visible <= 0 ? 0 : visible * BADGE_HOLDER_DIAMETER + (visible - 1) * BADGE_HOLDER_GAP;
        // The row is centered. Three holders are 3 * 23 + 2 * 5 = 79 px wide, so in 596 px they
        // start 258 px in.
        int startX = x + Math.max(0, (maxW - rowW) / 2);
        int background = colorForEquipped("TRAINER_CARD_BADGE_BACKGROUND", 0x101820);
        int border = colorForEquipped("TRAINER_CARD_BADGE_OUTLINE", GOLD);
        for (int index = 0; index < visible; index++) {
            int centerX = startX + BADGE_HOLDER_RADIUS + index * (BADGE_HOLDER_DIAMETER + BADGE_HOLDER_GAP);
            int centerY = y + BADGE_HOLDER_RADIUS;
            drawBadgeCaseCircle(graphics, centerX, centerY, BADGE_HOLDER_RADIUS, border, background, BADGE_HOLDER_INNER_INSET);
            drawCenteredBadgeIcon(graphics, itemStack(safeIcons.get(index), class_1802.field_8397.method_7854()), centerX, centerY);
        }
        // Overflow text sits one holder pitch to the right of the last holder. For example, 25
        // icons in a 21-holder row give "+4".
        if (safeIcons.size() > visible) {
            drawTrimmed(graphics, "+" + (safeIcons.size() - visible), startX + rowW + BADGE_HOLDER_GAP, y + 7, BADGE_HOLDER_DIAMETER + BADGE_HOLDER_GAP, TEXT_SECONDARY);
        }
    }

    /**
     * Fills a rectangle with badge holders in rows that start at the bottom edge and grow upward.
     * At most columns * rows holders are drawn, and "+n" counts the rest.
     */
    private void renderBadgeIconsInRect(class_332 graphics, List<String> icons, int x, int y, int w, int h) {
        if (icons.isEmpty() || w <= 0 || h <= 0) {
            return;
        }
        // Column and row counts use the same 28 px pitch as renderBadgeIcons, each at least one.
        int columns = Math.max(1, (w + BADGE_HOLDER_GAP) / (BADGE_HOLDER_DIAMETER + BADGE_HOLDER_GAP));
        int rows = Math.max(1, (h + BADGE_HOLDER_GAP) / (BADGE_HOLDER_DIAMETER + BADGE_HOLDER_GAP));
        int max = columns * rows;
        int bottom = y + h;
        int background = colorForEquipped("TRAINER_CARD_BADGE_BACKGROUND", 0x101820);
        int border = colorForEquipped("TRAINER_CARD_BADGE_OUTLINE", GOLD);
        for (int i = 0; i < icons.size() && i < max; i++) {
            int col = i % columns;
            int row = i / columns;
            int centerX = x + BADGE_HOLDER_RADIUS + col * (BADGE_HOLDER_DIAMETER + BADGE_HOLDER_GAP);
            // Rows are measured up from the bottom, so the first icons sit on the bottom line.
            int centerY = bottom - BADGE_HOLDER_RADIUS - row * (BADGE_HOLDER_DIAMETER + BADGE_HOLDER_GAP);
            drawBadgeCaseCircle(graphics, centerX, centerY, BADGE_HOLDER_RADIUS, border, background, BADGE_HOLDER_INNER_INSET);
            drawCenteredBadgeIcon(graphics, itemStack(icons.get(i), class_1802.field_8397.method_7854()), centerX, centerY);
        }
        // The overflow count is placed in the top row, after the last full column or one pitch
        // from the right edge, whichever is further left.
        if (icons.size() > max) {
            drawTrimmed(graphics, "+" + (icons.size() - max), x + Math.min(w - (BADGE_HOLDER_DIAMETER + BADGE_HOLDER_GAP), columns * (BADGE_HOLDER_DIAMETER + BADGE_HOLDER_GAP)), y + 2, BADGE_HOLDER_DIAMETER + BADGE_HOLDER_GAP, TEXT_SECONDARY);
        }
    }

    /**
     * Draws up to six team members left to right, wrapping after the given number of columns (at
     * least one). The frame and background colors come from the Cobblemon frame and background
     * slots.
     */
    private void renderChampionTeamGrid(class_332 graphics, List<String> speciesIds, int x, int y, int columns, int size, int gap, float partialTick) {
        int safeColumns = Math.max(1, columns);
        int accent = colorForEquipped("TRAINER_CARD_COBBLEMON_FRAME", GOLD);
        int background = colorForEquipped("TRAINER_CARD_COBBLEMON_BACKGROUND", 0x101820);
        // The six-member limit applies whatever the list length, so longer lists are cut off
        // silently.
        for (int index = 0; index < speciesIds.size() && index < 6; index++) {
            int col = index % safeColumns;
            int row = index / safeColumns;
            int px = x + col * (size + gap);
            int py = y + row * (size + gap);
            // When a species cannot be resolved or its model fails to draw, an empty holder circle
            // keeps the slot visible.
            if (!drawPokemonBadge(graphics, speciesIds.get(index), px, py, accent, background, size, partialTick)) {
                drawBadgeCaseCircle(graphics, px + size / 2, py + size / 2, Math.max(10, size / 2), accent, background);
            }
        }
    }

    /**
     * Both tabs share tabY and tabW. The left one starts at rightX and the right one at
     * publicTabX.
     */
    private void renderEditTabs(class_332 graphics, Layout layout, int mouseX, int mouseY) {
        renderTab(graphics, layout.rightX, layout.tabY, layout.tabW, layout.tabH, "Public View", this.editTab == EditTab.PUBLIC_VIEW, mouseX, mouseY);
        renderTab(graphics, layout.publicTabX, layout.tabY, layout.tabW, layout.tabH, "Cosmetics", this.editTab == EditTab.COSMETICS, mouseX, mouseY);
    }

    /**
     * The active tab gets a gold border and label. Hover only changes the fill of inactive tabs.
     */
    private void renderTab(class_332 graphics, int x, int y, int w, int h, String label, boolean active, int mouseX, int mouseY) {
        boolean hovered = contains(x, y, w, h, mouseX, mouseY);
        // Active tabs use the hover fill whether or not the pointer is over them.
        fillBordered(graphics, x, y, w, h, active ? CARD_HOVER : hovered ? CARD_HOVER : CARD, active ? GOLD : BORDER);
        drawTrimmed(graphics, label, x + 8, y + 6, w - 16, active ? GOLD : TEXT_PRIMARY);
    }

    /**
     * Lists each public stat with an On/Off marker from publicStatVisible. The scroll offset is
     * clamped first, because a new payload can shorten the list.
     */
    private void renderPublicStatsSettings(class_332 graphics, Layout layout, int mouseX, int mouseY) {
        int hovered = hoveredPublicStatIndex(layout, mouseX, mouseY);
        int contentH = publicStatsContentHeight();
        int maxScroll = Math.max(0, contentH - layout.cosmeticH);
        // For example, 20 stats give 20 * 22 + 12 = 452 px of content. In a 300 px panel the
        // offset is capped at 152.
        this.publicStatScrollOffset = class_3532.method_15340(this.publicStatScrollOffset, 0, maxScroll);

        fillBordered(graphics, layout.rightX, layout.cosmeticY, layout.rightW, layout.cosmeticH, SCROLL_PANEL, BORDER);
        enablePanelScissor(graphics, layout.rightX, layout.cosmeticY, layout.rightW, layout.cosmeticH);

        if (this.payload != null && publicStats().isEmpty()) {
            graphics.method_51433(this.field_22793, "No public stats are available yet.", layout.rightX + 8, layout.cosmeticY + 8, TEXT_MUTED, false);
        }

        int rowX = layout.rightX + ROW_INSET;
        int rowW = layout.rightW - 12 - ROW_INSET;
        int y = layout.cosmeticY + 6 - this.publicStatScrollOffset;
        List<TrainerCardPayload.StatEntry> stats = publicStats();
        for (int index = 0; index < stats.size(); index++) {
            TrainerCardPayload.StatEntry stat = stats.get(index);
            boolean hoveredRow = index == hovered;
            int rowH = PUBLIC_ROW_H;
            // Rows entirely above or below the panel are skipped. Rows partly inside are drawn and
            // clipped by the panel region.
            if (y + rowH >= layout.cosmeticY && y <= layout.cosmeticY + layout.cosmeticH) {
                boolean visible = publicStatVisible(stat.id());
                fillBordered(graphics, rowX, y, rowW, rowH - 4, hoveredRow ? CARD_HOVER : CARD, visible ? GREEN : BORDER);
                graphics.method_51433(this.field_22793, visible ? "On" : "Off", rowX + 7, y + 5, visible ? GREEN : TEXT_MUTED, false);
                drawTrimmed(graphics, stat.source() + " - " + stat.label(), rowX + 44, y + 5, rowW - 52, TEXT_SECONDARY);
            }
            y += rowH;
        }

        // The clip region is ended before the scrollbar is drawn, so the scrollbar at the panel
        // edge is not cut off.
        graphics.method_44380();
        renderScrollbar(graphics, layout.rightX, layout.cosmeticY, layout.rightW, layout.cosmeticH, contentH, this.publicStatScrollOffset, maxScroll);
    }

    /**
     * Draws the four fixed preview rows: name, chat prefix, chat message and overworld display.
     * They scroll together inside the right-hand panel.
     */
    private void renderCosmeticsPreview(class_332 graphics, Layout layout, int mouseX, int mouseY) {
        int hovered = hoveredCosmeticsPreviewRow(layout, mouseX, mouseY);
        int contentH = cosmeticsPreviewContentHeight();
        int maxScroll = Math.max(0, contentH - layout.cosmeticH);
        this.cosmeticScrollOffset = class_3532.method_15340(this.cosmeticScrollOffset, 0, maxScroll);

        fillBordered(graphics, layout.rightX, layout.cosmeticY, layout.rightW, layout.cosmeticH, SCROLL_PANEL, BORDER);
        enablePanelScissor(graphics, layout.rightX, layout.cosmeticY, layout.rightW, layout.cosmeticH);
        int rowX = layout.rightX + ROW_INSET;
        int rowW = layout.rightW - 12 - ROW_INSET;
        // The rows are placed at fixed 36 px steps. hoveredCosmeticsPreviewRow and
        // cosmeticPreviewPopupAt assume this order and spacing.
        int y = layout.cosmeticY + 6 - this.cosmeticScrollOffset;

        renderCosmeticPreviewRow(graphics, rowX, y, rowW, 0, hovered == 0);
        y += COSMETIC_PREVIEW_ROW_H;
        renderCosmeticPreviewRow(graphics, rowX, y, rowW, 1, hovered == 1);
        y += COSMETIC_PREVIEW_ROW_H;
        renderCosmeticPreviewRow(graphics, rowX, y, rowW, 2, hovered == 2);
        y += COSMETIC_PREVIEW_ROW_H;
        renderCosmeticPreviewRow(graphics, rowX, y, rowW, 3, hovered == 3);

        graphics.method_44380();
        renderScrollbar(graphics, layout.rightX, layout.cosmeticY, layout.rightW, layout.cosmeticH, contentH, this.cosmeticScrollOffset, maxScroll);
    }

    /**
     * Shows each row with its equipped cosmetics applied, so the player sees the result before
     * opening a popup.
     */
    private void renderCosmeticPreviewRow(class_332 graphics, int rowX, int y, int rowW, int row, boolean hovered) {
        int rowH = COSMETIC_PREVIEW_ROW_H - 5;
        fillBordered(graphics, rowX, y, rowW, rowH, hovered ? CARD_HOVER : CARD, hovered ? GOLD : BORDER);
        int textX = rowX + 8;
        int textW = rowW - 16;
        // The name row uses the nickname when one is set and the player name otherwise, with the
        // username color and the equipped username style.
        if (row == 0) {
            String name = displayNameForEquipped("NICKNAME", playerNameFallback());
            int nameColor = colorForEquipped("USERNAME_COLOR", TEXT_PRIMARY);
            drawStyledTrimmed(graphics, name, textX, y + 11, textW, nameColor, "USERNAME_STYLE");
        } else if (row == 1) {
            String prefix = displayNameForEquipped("CHAT_TITLE", "Default Prefix");
            int prefixColor = colorForEquipped("CHAT_TITLE", GOLD);
            drawTrimmed(graphics, "[" + prefix + "] >>", textX, y + 11, textW, prefixColor);
        } else if (row == 2) {
            int chatColor = colorForEquipped("CHAT_COLOR", TEXT_SECONDARY);
            drawStyledTrimmed(graphics, "\u27A4 message preview", textX, y + 11, textW, chatColor, "CHAT_STYLE");
        } else {
            String display = overworldDisplayPreview();
            drawCenteredTrimmed(graphics, playerNameFallback(), rowX + rowW / 2, y + (display.isBlank() ? 11 : 6), textW, TEXT_PRIMARY);
            if (!display.isBlank()) {
                int displayColor = colorForEquipped("OVERWORLD_DISPLAY", TEXT_SECONDARY);
                drawCenteredTrimmed(graphics, display, rowX + rowW / 2, y + 18, textW, displayColor);
            }
        }
    }

    /**
     * Lists the active slots with their equipped names. Hovering a row expands it to 50 px and
     * moves the value onto a second line. hoveredSlotIndex must use the same expansion when it
     * walks the rows.
     */
    private void renderSlots(class_332 graphics, Layout layout, int mouseX, int mouseY) {
        int hoveredIndex = hoveredSlotIndex(layout, mouseX, mouseY);
        int contentH = slotContentHeight(hoveredIndex);
        int maxScroll = Math.max(0, contentH - layout.cosmeticH);
        this.slotScrollOffset = class_3532.method_15340(this.slotScrollOffset, 0, maxScroll);

        fillBordered(graphics, layout.rightX, layout.cosmeticY, layout.rightW, layout.cosmeticH, SCROLL_PANEL, BORDER);
        enablePanelScissor(graphics, layout.rightX, layout.cosmeticY, layout.rightW, layout.cosmeticH);

        int rowX = layout.rightX + ROW_INSET;
        int rowW = layout.rightW - 12 - ROW_INSET;
        int y = layout.cosmeticY + 6 - this.slotScrollOffset;
        List<String> slots = activeSlots();
        for (int index = 0; index < slots.size(); index++) {
            String slot = slots.get(index);
            // Collapsed rows show the label in a fixed 90 px column and the value from x + 102.
            boolean expanded = index == hoveredIndex;
            int rowH = expanded ? SLOT_ROW_H_EXPANDED : SLOT_ROW_H;
            boolean active = slot.equals(this.selectedSlot);
            boolean hovered = contains(rowX, y, rowW, rowH - 4, mouseX, mouseY);
            if (y + rowH >= layout.cosmeticY && y <= layout.cosmeticY + layout.cosmeticH) {
                fillBordered(graphics, rowX, y, rowW, rowH - 4, active ? CARD_HOVER : hovered ? CARD_HOVER : CARD, active ? GOLD : BORDER);
                if (expanded) {
                    drawTrimmed(graphics, slotLabel(slot), rowX + 7, y + 6, rowW - 14, active ? GOLD : TEXT_PRIMARY);
                    drawTrimmed(graphics, displayNameForEquipped(slot, "None"), rowX + 7, y + 22, rowW - 14, TEXT_SECONDARY);
                } else {
                    drawTrimmed(graphics, slotLabel(slot), rowX + 7, y + 5, 90, active ? GOLD : TEXT_PRIMARY);
                    drawTrimmed(graphics, displayNameForEquipped(slot, "None"), rowX + 102, y + 5, rowW - 110, TEXT_SECONDARY);
                }
            }
            y += rowH;
        }

        graphics.method_44380();
        renderScrollbar(graphics, layout.rightX, layout.cosmeticY, layout.rightW, layout.cosmeticH, contentH, this.slotScrollOffset, maxScroll);
    }

    /**
     * Draws the open popup: a grouped button panel, the nickname editor, or a cosmetic list for
     * one slot. The list is a swatch grid for color slots, compact rows for badges and expandable
     * rows otherwise. Every early return still pops the pose in finally.
     */
    private void renderCosmeticPopup(class_332 graphics, Layout layout, int mouseX, int mouseY) {
        graphics.method_51452();
        class_4587 pose = graphics.method_51448();
        pose.method_22903();
        // The popup is drawn 500 units forward on the third axis inside a pose pushed here.
        // renderLockedCosmeticPopup uses 700, which layers the locked overlay above this popup.
        pose.method_46416(0.0F, 0.0F, 500.0F);
        try {
            Rect popup = popupRect(layout);
            // Grouped and nickname popups draw their own dimming and frame, so they return before
            // this method's list drawing.
            if (groupedCosmeticPopup(this.popupSlot)) {
                renderGroupedCosmeticPopup(graphics, popup, mouseX, mouseY);
                return;
            }
            if ("NICKNAME".equals(this.popupSlot)) {
                renderNicknamePopup(graphics, popup, mouseX, mouseY);
                return;
            }
            // The color and badge flags decide the list rectangle, the hover rule and the row
            // geometry. The click handler applies the same choices.
            boolean colorSelector = colorPreviewSlot(this.popupSlot);
            Rect list = colorSelector ? colorPopupListRect(popup) : popupListRect(popup);
            Rect clear = popupClearRect(popup);
            // A 0x66 black wash dims the whole screen behind the popup.
            graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);
            fillBordered(graphics, popup.x(), popup.y(), popup.w(), popup.h(), PANEL, BORDER);
            if (!colorSelector) {
                drawTrimmed(graphics, popupTitle(this.popupSlot), popup.x() + 12, popup.y() + 10, popup.w() - 24, TEXT_PRIMARY);
            }

            List<TrainerCardPayload.CosmeticEntry> entries = matchingCosmetics(this.popupSlot);
            boolean badgeSelector = "TRAINER_CARD_BADGE".equals(this.popupSlot);
            // Color grids have no hover expansion (-1). Badge rows track hover only for equipping
            // and never expand, so their content height is computed with -1.
            int hovered = colorSelector ? -1 : badgeSelector ? compactCosmeticIndexAt(entries, list, mouseX, mouseY) : hoveredCosmeticIndex(entries, list, mouseX, mouseY);
            // Content height decides the scroll clamp. It must equal what the loop below lays out,
            // or the last rows become unreachable.
            int contentH = colorSelector ? colorGridContentHeight(entries, list.w()) : cosmeticsContentHeight(entries, badgeSelector ? -1 : hovered);
            int maxScroll = Math.max(0, contentH - list.h());
            this.popupScrollOffset = class_3532.method_15340(this.popupScrollOffset, 0, maxScroll);
            fillBordered(graphics, list.x(), list.y(), list.w(), list.h(), SCROLL_PANEL, BORDER);
            enablePanelScissor(graphics, list.x(), list.y(), list.w(), list.h());
            // An empty list still ends the clip region, draws the scrollbar state and shows Clear,
            // so a slot with no registered cosmetics can be cleared.
            if (entries.isEmpty() && this.payload != null) {
                graphics.method_51433(this.field_22793, "No cosmetics are registered for this slot yet.", list.x() + 8, list.y() + 12, TEXT_MUTED, false);
                graphics.method_44380();
                renderScrollbar(graphics, list.x(), list.y(), list.w(), list.h(), contentH, this.popupScrollOffset, maxScroll);
                renderClearButton(graphics, clear, mouseX, mouseY);
                return;
            }

            // Color grids replace the rows entirely and share the same closing steps.
            if (colorSelector) {
                renderColorGrid(graphics, entries, list, mouseX, mouseY);
                graphics.method_44380();
                renderScrollbar(graphics, list.x(), list.y(), list.w(), list.h(), contentH, this.popupScrollOffset, maxScroll);
                renderClearButton(graphics, clear, mouseX, mouseY);
                return;
            }

            int rowX = list.x() + ROW_INSET;
            int rowW = list.w() - 12 - ROW_INSET;
            int y = list.y() + 6 - this.popupScrollOffset;
            for (int index = 0; index < entries.size(); index++) {
                TrainerCardPayload.CosmeticEntry entry = entries.get(index);
                // At most one row is expanded, and only outside the badge popup. That row is 16 px
                // taller and shifts every later row down.
                boolean expanded = !badgeSelector && index == hovered;
                int rowH = expanded ? ROW_H_EXPANDED : ROW_H;
                if (y + rowH >= list.y() && y <= list.y() + list.h()) {
                    boolean equipped = isEquipped(this.popupSlot, entry.id());
                    int border = equipped ? GOLD : BORDER;
                    fillBordered(graphics, rowX, y, rowW, rowH - 4, expanded ? CARD_HOVER : CARD, border);
                    // Locked entries are muted, the equipped entry is gold, and other unlocked
                    // entries use their own color forced opaque.
                    int nameColor = entry.unlocked() ? (equipped ? GOLD : 0xFF000000 | entry.color()) : TEXT_MUTED;
                    boolean colorPreview = expanded && colorPreviewSlot(this.popupSlot);
                    boolean badgePreview = "TRAINER_CARD_BADGE".equals(this.popupSlot)
                            && entry.iconItemId() != null
                            && !entry.iconItemId().isBlank();
                    // A 24 px column on the right is reserved for a badge icon or a color swatch,
                    // and the title is trimmed to leave it free.
                    int previewW = badgePreview || colorPreview ? 24 : 0;
                    drawTrimmed(graphics, badgeSelector ? badgeEntryTitle(entry) : entry.displayName(), rowX + 8, y + 6, rowW - 16 - previewW, nameColor);
                    if (badgePreview) {
                        drawItemIcon(graphics, itemStack(entry.iconItemId(), class_1802.field_8397.method_7854()), rowX + rowW - 24, y + 5);
                    }
                    // Badge rows show only the title and icon. Other rows add the description, or
                    // "Locked: " plus the unlock hint in red.
                    if (!badgeSelector) {
                        String detail = entry.unlocked() ? entry.description() : "Locked: " + entry.unlockHint();
                        if (expanded) {
                            // Expanded rows wrap the detail over up to two lines and add a 14x12
                            // color swatch for color slots.
                            int detailW = rowW - 16 - (colorPreview ? 26 : 0);
                            drawWrapped(graphics, detail, rowX + 8, y + 21, detailW, entry.unlocked() ? TEXT_SECONDARY : RED, 2);
                            if (colorPreview) {
                                int swatchX = rowX + rowW - 22;
                                int swatchY = y + 25;
                                fillBordered(graphics, swatchX, swatchY, 14, 12, 0xFF000000 | entry.color(), BORDER);
                            }
                        } else {
                            drawTrimmed(graphics, detail, rowX + 8, y + 20, rowW - 16, entry.unlocked() ? TEXT_SECONDARY : RED);
                        }
                    }
                }
                y += rowH;
            }

            graphics.method_44380();
            renderScrollbar(graphics, list.x(), list.y(), list.w(), list.h(), contentH, this.popupScrollOffset, maxScroll);
            renderClearButton(graphics, clear, mouseX, mouseY);
        } finally {
            pose.method_22909();
        }
    }

    /**
     * Draws the Clear button with a fixed 23 px text offset inside its 72 px rectangle.
     */
    private void renderClearButton(class_332 graphics, Rect clear, int mouseX, int mouseY) {
        boolean hovered = contains(clear.x(), clear.y(), clear.w(), clear.h(), mouseX, mouseY);
        fillBordered(graphics, clear.x(), clear.y(), clear.w(), clear.h(), hovered ? CARD_HOVER : CARD, hovered ? GOLD : BORDER);
        graphics.method_51433(this.field_22793, "Clear", clear.x() + 23, clear.y() + 5, TEXT_SECONDARY, false);
    }

    /**
     * Draws a red-bordered box over the popup with the locked entry's name, its unlock hint (or a
     * generic sentence when the hint is blank), and for purchasable entries a price and a Buy
     * button. Close is always shown.
     */
    private void renderLockedCosmeticPopup(class_332 graphics, Layout layout, int mouseX, int mouseY) {
        if (this.lockedPopupEntry == null) {
            return;
        }
        graphics.method_51452();
        class_4587 pose = graphics.method_51448();
        pose.method_22903();
        // 700 is above the 500 used by renderCosmeticPopup, so the overlay covers the list.
        pose.method_46416(0.0F, 0.0F, 700.0F);
        try {
            Rect popup = lockedPopupRect(layout);
            Rect buy = lockedBuyRect(popup);
            Rect close = lockedCloseRect(popup);
            graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0x33000000);
            fillBordered(graphics, popup.x(), popup.y(), popup.w(), popup.h(), PANEL, RED);
            drawTrimmed(graphics, this.lockedPopupEntry.displayName(), popup.x() + 12, popup.y() + 10, popup.w() - 24, TEXT_PRIMARY);
            // The hint wraps over at most four lines, and the last line ends in "..." when text
            // remains.
            String hint = this.lockedPopupEntry.unlockHint().isBlank() ? "This option is locked." : this.lockedPopupEntry.unlockHint();
            drawWrapped(graphics, hint, popup.x() + 12, popup.y() + 30, popup.w() - 24, TEXT_SECONDARY, 4);
            if (this.lockedPopupEntry.purchasable()) {
                // The price is floored at 0 and formatted with US thousands separators. For
                // example, 12500 becomes "Cost: $12,500". It is green when canAfford is true and
                // red otherwise.
                String cost = "Cost: $" + String.format(Locale.US, "%,d", Math.max(0L, this.lockedPopupEntry.purchasePrice()));
                int costColor = this.lockedPopupEntry.canAfford() ? GREEN : RED;
                drawTrimmed(graphics, cost, popup.x() + 12, popup.y() + popup.h() - 48, popup.w() - 24, costColor);
                renderLockedPopupButton(graphics, buy, "Buy", this.lockedPopupEntry.canAfford(), mouseX, mouseY);
            }
            renderLockedPopupButton(graphics, close, "Close", true, mouseX, mouseY);
        } finally {
            pose.method_22909();
        }
    }

    /**
     * Disabled buttons get a darker fill and muted border and text, and never show hover. The
     * click handler does not read this flag.
     */
    private void renderLockedPopupButton(class_332 graphics, Rect rect, String label, boolean enabled, int mouseX, int mouseY) {
        boolean hovered = enabled && contains(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
        int fill = enabled ? (hovered ? CARD_HOVER : CARD) : 0xFF171F28;
        int border = enabled ? (hovered ? GOLD : BORDER) : TEXT_MUTED;
        int text = enabled ? TEXT_PRIMARY : TEXT_MUTED;
        fillBordered(graphics, rect.x(), rect.y(), rect.w(), rect.h(), fill, border);
        drawCenteredTrimmed(graphics, label, rect.x() + rect.w() / 2, rect.y() + 5, rect.w() - 12, text);
    }

    /**
     * Lays out one 28 px swatch per entry on a 36 px pitch, centered when the grid is narrower
     * than the list. The border shows the state: gold for equipped, light for hovered, red for
     * locked.
     */
    private void renderColorGrid(class_332 graphics, List<TrainerCardPayload.CosmeticEntry> entries, Rect list, int mouseX, int mouseY) {
        int columns = colorGridColumns(list.w());
        int gridW = columns * COLOR_SWATCH_SIZE + (columns - 1) * COLOR_SWATCH_GAP;
        // The grid is centered but never starts less than 6 px from the list's left edge.
        int startX = list.x() + Math.max(ROW_INSET, (list.w() - gridW) / 2);
        int y = list.y() + 6 - this.popupScrollOffset;
        for (int index = 0; index < entries.size(); index++) {
            TrainerCardPayload.CosmeticEntry entry = entries.get(index);
            int col = index % columns;
            int row = index / columns;
            int x = startX + col * (COLOR_SWATCH_SIZE + COLOR_SWATCH_GAP);
            int swatchY = y + row * (COLOR_SWATCH_SIZE + COLOR_SWATCH_GAP);
            // Swatches wholly outside the list's vertical range are skipped. Partial ones are left
            // to the clip region.
            if (swatchY + COLOR_SWATCH_SIZE >= list.y() && swatchY <= list.y() + list.h()) {
                boolean equipped = isEquipped(this.popupSlot, entry.id());
                boolean hovered = contains(x, swatchY, COLOR_SWATCH_SIZE, COLOR_SWATCH_SIZE, mouseX, mouseY);
                int border = equipped ? GOLD : hovered ? TEXT_PRIMARY : BORDER;
                // Red overrides both the equipped and hovered borders, so a locked swatch always
                // reads as locked.
                if (!entry.unlocked()) {
                    border = RED;
                }
                fillBordered(graphics, x, swatchY, COLOR_SWATCH_SIZE, COLOR_SWATCH_SIZE, 0xFF000000 | entry.color(), border);
                if (!entry.unlocked()) {
                    drawLockedColorOverlay(graphics, x, swatchY);
                }
            }
        }
    }

    /**
     * Darkens the swatch interior with 0x88 black, then draws two diagonals of 3x3 squares every 2
     * px from -2 to 30, forming an X that runs slightly past the swatch edges.
     */
    private void drawLockedColorOverlay(class_332 graphics, int x, int y) {
        int padding = 1;
        graphics.method_25294(x + padding, y + padding, x + COLOR_SWATCH_SIZE - padding, y + COLOR_SWATCH_SIZE - padding, 0x88000000);
        int start = -2;
        int end = COLOR_SWATCH_SIZE + 2;
        // 17 steps per diagonal. The second diagonal mirrors the first vertically.
        for (int offset = start; offset <= end; offset += 2) {
            graphics.method_25294(x + offset, y + offset, x + offset + 3, y + offset + 3, 0xDD111820);
            graphics.method_25294(x + offset, y + COLOR_SWATCH_SIZE - offset - 3, x + offset + 3, y + COLOR_SWATCH_SIZE - offset, 0xDD111820);
        }
    }

    /**
     * Draws the nickname editor. The text box is moved into the input rectangle every frame, so
     * its placement follows popup resizes.
     */
    private void renderNicknamePopup(class_332 graphics, Rect popup, int mouseX, int mouseY) {
        Rect save = nicknameSaveRect(popup);
        Rect clear = nicknameClearRect(popup);
        Rect input = nicknameInputRect(popup);
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);
        fillBordered(graphics, popup.x(), popup.y(), popup.w(), popup.h(), PANEL, BORDER);
        drawTrimmed(graphics, "Nickname", popup.x() + 12, popup.y() + 10, popup.w() - 24, TEXT_PRIMARY);
        drawWrapped(graphics, "Sets the name Styled Nicknames exposes to chat. Username color and style cosmetics apply here.", popup.x() + 12, popup.y() + 26, popup.w() - 24, TEXT_SECONDARY, 3);
        fillBordered(graphics, input.x(), input.y(), input.w(), input.h(), SCROLL_PANEL, BORDER);
        // The box is inset 6 px horizontally and 5 px vertically inside its 28 px frame.
        if (this.nicknameBox != null) {
            this.nicknameBox.method_46421(input.x() + 6);
            this.nicknameBox.method_46419(input.y() + 5);
            this.nicknameBox.method_25358(input.w() - 12);
            this.nicknameBox.method_48579(graphics, mouseX, mouseY, 0.0F);
        }
        renderSmallPopupButton(graphics, save, "Save", mouseX, mouseY);
        renderSmallPopupButton(graphics, clear, "Clear", mouseX, mouseY);
    }

    /**
     * Dims the screen and frames the popup with the group title. The three chat groups draw a live
     * preview. Other groups get one button per slot, placed by groupedOptionButtonRect, the same
     * placement the click handler uses.
     */
    private void renderGroupedCosmeticPopup(class_332 graphics, Rect popup, int mouseX, int mouseY) {
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);
        fillBordered(graphics, popup.x(), popup.y(), popup.w(), popup.h(), PANEL, BORDER);
        drawTrimmed(graphics, groupedPopupTitle(this.popupSlot), popup.x() + 12, popup.y() + 10, popup.w() - 24, TEXT_PRIMARY);
        if (chatPreviewPopup(this.popupSlot)) {
            renderChatPreviewPopup(graphics, popup, mouseX, mouseY);
            return;
        }
        // Button labels come from groupedOptionButtonText, for example "Change Title" or
        // "Add/Remove Badges".
        List<String> slots = groupedPopupSlots(this.popupSlot);
        for (int index = 0; index < slots.size(); index++) {
            Rect button = groupedOptionButtonRect(popup, index, slots.size());
            renderCenteredPopupButton(graphics, button, groupedOptionButtonText(slots.get(index)), mouseX, mouseY);
        }
    }

    /**
     * Draws a preview row with the equipped style applied, plus buttons at the same rectangles
     * handleChatPreviewPopupClick tests. The prefix group has one full-width button, and the name
     * and chat groups have two half-width ones.
     */
    private void renderChatPreviewPopup(class_332 graphics, Rect popup, int mouseX, int mouseY) {
        Rect preview = chatPreviewPrimaryRect(popup);
        boolean previewHovered = contains(preview.x(), preview.y(), preview.w(), preview.h(), mouseX, mouseY);
        fillBordered(graphics, preview.x(), preview.y(), preview.w(), preview.h(), previewHovered ? CARD_HOVER : CARD, previewHovered ? GOLD : BORDER);
        if (POPUP_NAME_PREVIEW.equals(this.popupSlot)) {
            String label = "Nickname: ";
            int labelX = preview.x() + 8;
            int labelY = preview.y() + 8;
            graphics.method_51433(this.field_22793, label, labelX, labelY, TEXT_PRIMARY, false);
            int nameColor = colorForEquipped("USERNAME_COLOR", TEXT_PRIMARY);
            // The nickname text starts after the measured "Nickname: " label and is trimmed to the
            // space that remains in the row.
            drawStyledTrimmed(graphics, displayNameForEquipped("NICKNAME", playerNameFallback()), labelX + this.field_22793.method_1727(label), labelY, preview.w() - 16 - this.field_22793.method_1727(label), nameColor, "USERNAME_STYLE");
            renderCenteredPopupButton(graphics, chatPreviewLeftButtonRect(popup), "Change Style", mouseX, mouseY);
            renderCenteredPopupButton(graphics, chatPreviewRightButtonRect(popup), "Change Color", mouseX, mouseY);
            return;
        }
        if (POPUP_CHAT_PREVIEW.equals(this.popupSlot)) {
            int labelX = preview.x() + 8;
            int labelY = preview.y() + 8;
            graphics.method_51433(this.field_22793, "Chat: ", labelX, labelY, TEXT_PRIMARY, false);
            int chatColor = colorForEquipped("CHAT_COLOR", TEXT_SECONDARY);
            int messageX = labelX + this.field_22793.method_1727("Chat: ");
            graphics.method_51433(this.field_22793, "\u27A4 ", messageX, labelY, chatColor, false);
            // The arrow takes the chat color but is drawn plain. Only the words after it get the
            // CHAT_STYLE formatting, and the trim width subtracts both the label and the arrow.
            drawStyledTrimmed(graphics, "message preview", messageX + this.field_22793.method_1727("\u27A4 "), labelY, preview.w() - 16 - this.field_22793.method_1727("Chat: \u27A4 "), chatColor, "CHAT_STYLE");
            renderCenteredPopupButton(graphics, chatPreviewLeftButtonRect(popup), "Change Style", mouseX, mouseY);
            renderCenteredPopupButton(graphics, chatPreviewRightButtonRect(popup), "Change Color", mouseX, mouseY);
            return;
        }
        // The prefix group is the remaining case, reached only for POPUP_PREFIX_PREVIEW.
        String prefix = displayNameForEquipped("CHAT_TITLE", "Default Prefix");
        int prefixColor = colorForEquipped("CHAT_TITLE", GOLD);
        drawTrimmed(graphics, "Prefix: [" + prefix + "] >>", preview.x() + 8, preview.y() + 8, preview.w() - 16, prefixColor);
        renderCenteredPopupButton(graphics, chatPreviewFullButtonRect(popup), "Change Prefix", mouseX, mouseY);
    }

    /**
     * A button with centered text and a gold border on hover. Grouped popups and chat previews use
     * it.
     */
    private void renderCenteredPopupButton(class_332 graphics, Rect rect, String label, int mouseX, int mouseY) {
        boolean hovered = contains(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
        fillBordered(graphics, rect.x(), rect.y(), rect.w(), rect.h(), hovered ? CARD_HOVER : CARD, hovered ? GOLD : BORDER);
        drawCenteredTrimmed(graphics, label, rect.x() + rect.w() / 2, rect.y() + 6, rect.w() - 16, TEXT_PRIMARY);
    }

    /**
     * A button with left-aligned text 10 px in, used for the nickname Save and Clear.
     */
    private void renderSmallPopupButton(class_332 graphics, Rect rect, String label, int mouseX, int mouseY) {
        boolean hovered = contains(rect.x(), rect.y(), rect.w(), rect.h(), mouseX, mouseY);
        fillBordered(graphics, rect.x(), rect.y(), rect.w(), rect.h(), hovered ? CARD_HOVER : CARD, hovered ? GOLD : BORDER);
        drawTrimmed(graphics, label, rect.x() + 10, rect.y() + 5, rect.w() - 20, TEXT_PRIMARY);
    }

    /**
     * Draws a scrolling showcase of stat rows and equipped-slot rows under section headers. It
     * reuses cosmeticScrollOffset, so it shares a scroll position with the cosmetics preview.
     */
    private void renderPublicView(class_332 graphics, Layout layout, int mouseX, int mouseY) {
        graphics.method_51433(this.field_22793, "Public Showcase", layout.rightX, layout.cosmeticY - 18, TEXT_PRIMARY, false);
        List<PublicRow> rows = publicViewRows();
        int hovered = hoveredPublicRowIndex(layout, mouseX, mouseY);
        int contentH = publicRowsContentHeight();
        int maxScroll = Math.max(0, contentH - layout.cosmeticH);
        // Content height is the number of rows times 24, plus 12 px of padding.
        this.cosmeticScrollOffset = class_3532.method_15340(this.cosmeticScrollOffset, 0, maxScroll);

        fillBordered(graphics, layout.rightX, layout.cosmeticY, layout.rightW, layout.cosmeticH, SCROLL_PANEL, BORDER);
        enablePanelScissor(graphics, layout.rightX, layout.cosmeticY, layout.rightW, layout.cosmeticH);

        if (rows.isEmpty() && this.payload != null) {
            graphics.method_51433(this.field_22793, "This trainer has not shared any public card details yet.", layout.rightX + 8, layout.cosmeticY + 12, TEXT_MUTED, false);
            graphics.method_44380();
            renderScrollbar(graphics, layout.rightX, layout.cosmeticY, layout.rightW, layout.cosmeticH, contentH, this.cosmeticScrollOffset, maxScroll);
            return;
        }

        int rowX = layout.rightX + ROW_INSET;
        int rowW = layout.rightW - 12 - ROW_INSET;
        int y = layout.cosmeticY + 6 - this.cosmeticScrollOffset;
        for (int index = 0; index < rows.size(); index++) {
            PublicRow row = rows.get(index);
            boolean hoveredRow = index == hovered && !row.section();
            int rowH = PUBLIC_VIEW_ROW_H;
            if (y + rowH >= layout.cosmeticY && y <= layout.cosmeticY + layout.cosmeticH) {
                // Section rows are a gold heading followed by a 1 px rule running to 8 px from the
                // panel's right edge. They never take a hover highlight.
                if (row.section()) {
                    graphics.method_51433(this.field_22793, row.label(), rowX + 2, y + 7, GOLD, false);
                    graphics.method_25294(rowX + 2 + this.field_22793.method_1727(row.label()) + 7, y + 12, layout.rightX + layout.rightW - 8, y + 13, BORDER);
                } else {
                    fillBordered(graphics, rowX, y, rowW, rowH - 3, hoveredRow ? CARD_HOVER : CARD, BORDER);
                    drawTrimmed(graphics, row.label(), rowX + 8, y + 7, 108, row.color());
                    drawTrimmed(graphics, row.detail(), rowX + 122, y + 7, rowW - 132, TEXT_SECONDARY);
                }
            }
            y += rowH;
        }

        graphics.method_44380();
        renderScrollbar(graphics, layout.rightX, layout.cosmeticY, layout.rightW, layout.cosmeticH, contentH, this.cosmeticScrollOffset, maxScroll);
    }

    /**
     * The back button is a flat rectangle with a 2 px accent strip on its left. Its label says
     * "Hub" on editable cards and "Back" on read-only ones, matching where the click goes.
     */
    private void renderBackButton(class_332 graphics, Layout layout, int mouseX, int mouseY) {
        boolean hovered = contains(layout.backX, layout.backY, layout.backW, layout.backH, mouseX, mouseY);
        graphics.method_25294(layout.backX, layout.backY, layout.backX + layout.backW, layout.backY + layout.backH, hovered ? CARD_HOVER : CARD);
        graphics.method_25294(layout.backX, layout.backY, layout.backX + 2, layout.backY + layout.backH, hovered ? GOLD : BORDER);
        drawTrimmed(graphics, isEditable() ? "< Hub" : "< Back", layout.backX + 9, layout.backY + 6, layout.backW - 16, TEXT_PRIMARY);
    }

    /**
     * Draws nothing without a payload or with a blank message. The 3 px left accent is red for
     * errors and green otherwise.
     */
    private void renderStatus(class_332 graphics, Layout layout) {
        if (this.payload == null || this.payload.statusMessage().isBlank()) {
            return;
        }
        // Error messages also use red text, while other messages use the secondary color.
        int accent = this.payload.statusIsError() ? RED : GREEN;
        fillBordered(graphics, layout.statusX, layout.statusY, layout.statusW, layout.statusH, STATUS_BG, BORDER);
        graphics.method_25294(layout.statusX, layout.statusY, layout.statusX + 3, layout.statusY + layout.statusH, accent);
        drawTrimmed(graphics, this.payload.statusMessage(), layout.statusX + 10, layout.statusY + 7, layout.statusW - 18, this.payload.statusIsError() ? RED : TEXT_SECONDARY);
    }

    /**
     * Draws a 2 px track and gold thumb 5 px from the right edge, only when the content is taller
     * than the view. The thumb length is proportional to the visible share, clamped to 16..track
     * height.
     */
    private void renderScrollbar(class_332 graphics, int x, int y, int w, int h, int contentH, int scroll, int maxScroll) {
        if (maxScroll <= 0 || contentH <= h) {
            return;
        }
        int trackX = x + w - 5;
        int trackY = y + 4;
        int trackH = Math.max(1, h - 8);
        // For example, h = 200 gives a 192 px track. With 400 px of content the thumb is 192 * 192
        // / 400 = 92 px long.
        int thumbH = class_3532.method_15340((int) ((float) trackH * trackH / contentH), 16, trackH);
        // The thumb moves over the track length minus its own length. Halfway through the scroll
        // range (100 of 200) with a 92 px thumb, it sits 50 px down.
        int thumbY = trackY + (int) ((float) scroll / (float) maxScroll * (trackH - thumbH));
        graphics.method_25294(trackX, trackY, trackX + 2, trackY + trackH, 0xFF0A0F14);
        graphics.method_25294(trackX, thumbY, trackX + 2, thumbY + thumbH, GOLD);
    }

    /**
     * Starts clipping to the panel rectangle shrunk by PANEL_CLIP_INSET on every side. Each caller
     * ends it with method_44380 before drawing the scrollbar.
     */
    private static void enablePanelScissor(class_332 graphics, int x, int y, int w, int h) {
        graphics.method_44379(x + PANEL_CLIP_INSET, y + PANEL_CLIP_INSET, x + w - PANEL_CLIP_INSET, y + h - PANEL_CLIP_INSET);
    }

    /**
     * Turns an item id string into a stack and never returns null: ids that cannot be parsed,
     * unknown ids and the class_1802.field_8162 item all give the fallback.
     */
    private static class_1799 itemStack(String rawId, class_1799 fallback) {
        // Blank or null ids are replaced with "minecraft:air" before parsing.
        class_2960 id = class_2960.method_12829(rawId == null || rawId.isBlank() ? "minecraft:air" : rawId);
        if (id == null) {
            return fallback;
        }
        return class_7923.field_41178.method_17966(id)
                .filter(item -> item != class_1802.field_8162)
                .map(class_1799::new)
                .orElse(fallback);
    }

    /**
     * Draws the stack at its top-left corner. Badge rows use it for 24 px columns.
     */
    private static void drawItemIcon(class_332 graphics, class_1799 stack, int x, int y) {
        graphics.method_51427(stack, x, y);
    }

    /**
     * Offsets by 8 px, half of BADGE_ICON_SIZE, so the icon is centered on the holder's center.
     */
    private static void drawCenteredBadgeIcon(class_332 graphics, class_1799 stack, int centerX, int centerY) {
        graphics.method_51427(stack, centerX - 8, centerY - 8);
    }

    /**
     * The shorter form uses an inner inset of 3, giving a thicker ring than the badge strip's 2.
     */
    private static void drawBadgeCaseCircle(class_332 graphics, int cx, int cy, int radius, int accent, int fill) {
        drawBadgeCaseCircle(graphics, cx, cy, radius, accent, fill, BADGE_HOLDER_INNER_INSET + 1);
    }

    /**
     * Radius is floored at 10. The outer circle is the accent at alpha 0x56, and the inner circle
     * is the fill color.
     */
    private static void drawBadgeCaseCircle(class_332 graphics, int cx, int cy, int radius, int accent, int fill, int innerInset) {
        int safeRadius = Math.max(10, radius);
        fillCircle(graphics, cx, cy, safeRadius, alpha(accent, 0x56));
        // A fill of exactly 0 is replaced with BADGE_SLOT. The inner radius is at least 1 and
        // never exceeds radius - 1.
        fillCircle(graphics, cx, cy, Math.max(1, safeRadius - Math.max(1, innerInset)), fill == 0 ? BADGE_SLOT : fill);
    }

    /**
     * Fills a circle one horizontal 1 px line at a time. Each line runs 2 * dx + 1 px across, so
     * the shape is 2 * radius + 1 px in both directions.
     */
    private static void fillCircle(class_332 graphics, int cx, int cy, int radius, int color) {
        int safeRadius = Math.max(1, radius);
        for (int dy = -safeRadius; dy <= safeRadius; dy++) {
            // For radius 11 and dy = 5, dx = floor(sqrt(121 - 25)) = 9, so that line is 19 px
            // wide.
            int dx = (int) Math.sqrt(safeRadius * safeRadius - dy * dy);
            graphics.method_25294(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, color);
        }
    }

    /**
     * Replaces the top byte of a color with the given alpha clamped to 0..255. For example,
     * alpha(0xFFE0B45B, 0x56) is 0x56E0B45B.
     */
    private static int alpha(int rgb, int alpha) {
        int safeAlpha = class_3532.method_15340(alpha, 0, 255);
        return (safeAlpha << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Frames the head 2 px outside its box in the head frame color, then draws the skin regions
     * and the champion stars.
     */
    private void drawPlayerHead(class_332 graphics, int x, int y, int size, int stars) {
        int border = 0xFF000000 | colorForEquipped("TRAINER_CARD_HEAD_FRAME", GOLD);
        fillBordered(graphics, x - 2, y - 2, size + 4, size + 4, 0xFF101820, border);
        // Two 8x8 regions of the 64x64 texture, at (8,8) and (40,8), are scaled to the head size,
        // and the second is drawn over the first.
        class_2960 skin = playerSkin().comp_1626();
        graphics.method_25293(skin, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
        graphics.method_25293(skin, x, y, size, size, 40.0F, 8.0F, 8, 8, 64, 64);
        drawChampionStars(graphics, x, y, size, stars);
    }

    /**
     * Draws up to six stars in at most two rows of three, centered under the head and overlapping
     * its lower edge by 4 px. A "+n" count covers any stars beyond six.
     */
    private void drawChampionStars(class_332 graphics, int headX, int headY, int headSize, int stars) {
        int count = class_3532.method_15340(stars, 0, 6);
        if (count <= 0) {
            return;
        }
        int starSize = 16;
        int gap = -2;
        int starColor = colorForEquipped("TRAINER_CARD_STAR_COLOR", GOLD);
        int starShadow = 0xCC000000;
        int drawn = 0;
        // The second row only holds the stars left after the first three. For example, five stars
        // give rows of 3 and 2.
        for (int row = 0; drawn < count && row < 2; row++) {
            int columns = Math.min(3, count - drawn);
            int rowW = columns * starSize + (columns - 1) * gap;
            int x = headX + (headSize - rowW) / 2;
            // Rows are 12 px apart. The -2 gap makes a full row 3 * 16 - 4 = 44 px wide, so
            // neighbouring stars overlap slightly.
            int y = headY + headSize - starSize / 4 + row * (starSize - 4);
            for (int col = 0; col < columns; col++) {
                // Each star is drawn first in translucent black at full size, then 1 px down and
                // right, 2 px smaller, in the star color, which leaves a dark edge.
                drawStarIcon(graphics, x + col * (starSize + gap), y, starSize, starShadow);
                drawStarIcon(graphics, x + col * (starSize + gap) + 1, y + 1, starSize - 2, starColor);
                drawn++;
            }
        }
        // For example, eight clears show six stars and "+2".
        if (stars > count) {
            drawTrimmed(graphics, "+" + (stars - count), headX + headSize - 10, headY + headSize + 8, 24, starColor);
        }
    }

    /**
     * Builds a star shape from four filled rectangles: a 3 px vertical bar, a 3 px horizontal bar
     * a third of the way down, a central square from 1/5 to 4/5 of the size, and a lower block. At
     * size 16 the square spans 3..12 px.
     */
    private static void drawStarIcon(class_332 graphics, int x, int y, int size, int color) {
        int center = x + size / 2;
        graphics.method_25294(center - 1, y, center + 2, y + size, color);
        graphics.method_25294(x, y + size / 3, x + size, y + size / 3 + 3, color);
        graphics.method_25294(x + size / 5, y + size / 5, x + size * 4 / 5, y + size * 4 / 5, color);
        graphics.method_25294(x + size / 5, y + size * 3 / 5, x + size * 4 / 5, y + size * 4 / 5 + 2, color);
    }

    /**
     * Prefers the skin of a matching loaded player entity, so the skin that player currently uses
     * is shown.
     */
    private class_8685 playerSkin() {
        UUID playerId = this.payload == null ? null : this.payload.playerId();
        // The entity search needs the client, its field_1687 and a payload player id, and each is
        // checked for null.
        if (this.field_22787 != null && this.field_22787.field_1687 != null && playerId != null) {
            for (class_742 player : this.field_22787.field_1687.method_18456()) {
                if (player.method_5667().equals(playerId)) {
                    return player.method_52814();
                }
            }
        }
        // Otherwise class_1068.method_4648 is called with the payload id, or with a fixed UUID
        // when there is no payload.
        return class_1068.method_4648(playerId == null ? new UUID(0L, 0L) : playerId);
    }

    /**
     * Returns the value of a stat, or "" when there is no payload, the stat is marked private, or
     * it is missing. Every card line built from stats therefore disappears when that stat is
     * hidden.
     */
    private String statValue(String id) {
        if (this.payload == null) {
            return "";
        }
        // Visibility is checked before the search, so even the owner's editable preview shows the
        // card as others would see it.
        if (!previewStatVisible(id)) {
            return "";
        }
        for (TrainerCardPayload.StatEntry stat : this.payload.stats()) {
            if (stat.id().equals(id)) {
                return stat.value();
            }
        }
        return "";
    }

    /**
     * Same rules as statValue, but returns the stat's list data. A null list becomes an empty one,
     * so callers only need to check isEmpty.
     */
    private List<String> statData(String id) {
        if (this.payload == null) {
            return List.of();
        }
        if (!previewStatVisible(id)) {
            return List.of();
        }
        for (TrainerCardPayload.StatEntry stat : this.payload.stats()) {
            if (stat.id().equals(id)) {
                // The first stat with a matching id wins. Later duplicates are ignored.
                return stat.data() == null ? List.of() : stat.data();
            }
        }
        return List.of();
    }

    /**
     * Collects icon ids for the selected badges in selection order. Badges that are unknown, or
     * whose icon id is null or blank, are skipped.
     */
    private List<String> badgeIconIds() {
        List<String> icons = new ArrayList<>();
        if (this.payload == null) {
            return icons;
        }
        for (String badgeId : selectedBadgeIds()) {
            TrainerCardPayload.CosmeticEntry badge = cosmeticById(badgeId);
            if (badge != null && badge.iconItemId() != null && !badge.iconItemId().isBlank()) {
                icons.add(badge.iconItemId());
            }
        }
        return icons;
    }

    /**
     * Chooses which team list the card shows from the suffix of the equipped team display
     * cosmetic, defaulting to the current team when none is equipped.
     */
    private List<String> selectedTeamSpecies() {
        TrainerCardPayload.CosmeticEntry selected = equippedCosmetic("TRAINER_CARD_TEAM_DISPLAY");
        String id = selected == null ? "meltato_hub:trainer_card_team/current" : selected.id();
        // Only the current team, and ids with unknown suffixes, fall back to the current team when
        // their list is empty. For example, a "/season_gym" choice with no gym team shows no team.
        boolean current = id.endsWith("/current");
        List<String> team;
        if (id.endsWith("/season_champion")) {
            team = statData("meltato_gym_league:stat/champion_team");
        } else if (id.endsWith("/season_gym")) {
            team = statData("meltato_gym_league:stat/gym_team");
        } else if (id.endsWith("/last_za")) {
            team = statData("syvavik:stat/last_team");
        } else {
            team = statData("meltato_hub:stat/current_team");
            current = true;
        }
        // For the current team this calls statData a second time with the same id, which returns
        // the same list.
        return team.isEmpty() && current ? statData("meltato_hub:stat/current_team") : team;
    }

    /**
     * Counts champion stars from the champion_clear stat: the size of its list data if any, 1 for
     * "yes" in any case, or else the digits in its value.
     */
    private int championStarCount() {
        String statId = "meltato_gym_league:stat/champion_clear";
        // A hidden stat gives no stars. statValue and statData also check this.
        if (!publicStatVisible(statId)) {
            return 0;
        }
        List<String> clears = statData(statId);
        if (!clears.isEmpty()) {
            return clears.size();
        }
        // For example, "3 clears" has its non-digits removed to give 3.
        String value = statValue(statId);
        if (value.equalsIgnoreCase("yes")) {
            return 1;
        }
        // A value without digits, such as "no", becomes "" after stripping, fails to parse and
        // gives 0.
        try {
            return Math.max(0, Integer.parseInt(value.replaceAll("[^0-9]", "")));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * The popup is at most 360x300 px, at least 80 px narrower and 72 px shorter than the panel,
     * and centered in it. For a 896x700 panel it is 360x300.
     */
    private Rect popupRect(Layout layout) {
        int popupW = Math.min(360, layout.w - 80);
        int popupH = Math.min(300, layout.h - 72);
        return new Rect(layout.x + (layout.w - popupW) / 2, layout.y + (layout.h - popupH) / 2, popupW, popupH);
    }

    /**
     * The list starts below a 32 px title band and stops 36 px above the bottom, which leaves room
     * for the Clear button.
     */
    private Rect popupListRect(Rect popup) {
        return new Rect(popup.x() + 12, popup.y() + 32, popup.w() - 24, popup.h() - 68);
    }

    /**
     * Color popups have no title, so the list starts 12 px from the top and stops 40 px above the
     * bottom.
     */
    private Rect colorPopupListRect(Rect popup) {
        return new Rect(popup.x() + 12, popup.y() + 12, popup.w() - 24, popup.h() - 52);
    }

    /**
     * Clear sits 12 px from the popup's right edge and 10 px from its bottom, 72x18 px.
     */
    private Rect popupClearRect(Rect popup) {
        return new Rect(popup.x() + popup.w() - 84, popup.y() + popup.h() - 28, 72, 18);
    }

    /**
     * The locked overlay has a fixed height of 142 px and a width of up to 280 px, at least 110 px
     * narrower than the panel, centered like popupRect.
     */
    private Rect lockedPopupRect(Layout layout) {
        int popupW = Math.min(280, layout.w - 110);
        int popupH = 142;
        return new Rect(layout.x + (layout.w - popupW) / 2, layout.y + (layout.h - popupH) / 2, popupW, popupH);
    }

    /**
     * Buy sits directly left of Close with an 8 px gap (164 - 84 - 72). Both share the bottom row.
     */
    private Rect lockedBuyRect(Rect popup) {
        return new Rect(popup.x() + popup.w() - 164, popup.y() + popup.h() - 28, 72, 18);
    }

    /**
     * Close uses the same place as the list popup's Clear button.
     */
    private Rect lockedCloseRect(Rect popup) {
        return new Rect(popup.x() + popup.w() - 84, popup.y() + popup.h() - 28, 72, 18);
    }

    /**
     * The input starts at +76, below the title at +10 and the up to three description lines that
     * start at +26 and are 11 px apart.
     */
    private Rect nicknameInputRect(Rect popup) {
        return new Rect(popup.x() + 12, popup.y() + 76, popup.w() - 24, 28);
    }

    /**
     * Save and Clear reuse the Buy/Close arrangement: Save on the left, Clear on the right, 8 px
     * apart.
     */
    private Rect nicknameSaveRect(Rect popup) {
        return new Rect(popup.x() + popup.w() - 164, popup.y() + popup.h() - 28, 72, 18);
    }

    private Rect nicknameClearRect(Rect popup) {
        return new Rect(popup.x() + popup.w() - 84, popup.y() + popup.h() - 28, 72, 18);
    }

    /**
     * The clickable preview row in the chat groups is a 30 px band under the popup title.
     */
    private Rect chatPreviewPrimaryRect(Rect popup) {
        return new Rect(popup.x() + 12, popup.y() + 34, popup.w() - 24, 30);
    }

    /**
     * The two buttons split the inner width around a 6 px gap. For a 360 px popup, each is (336 -
     * 6) / 2 = 165 px wide.
     */
    private Rect chatPreviewLeftButtonRect(Rect popup) {
        int gap = 6;
        int x = popup.x() + 12;
        int y = popup.y() + 72;
        int w = (popup.w() - 24 - gap) / 2;
        return new Rect(x, y, w, 22);
    }

    /**
     * The right button is the left one moved by its width plus the same 6 px gap.
     */
    private Rect chatPreviewRightButtonRect(Rect popup) {
        Rect left = chatPreviewLeftButtonRect(popup);
        return new Rect(left.x() + left.w() + 6, left.y(), left.w(), left.h());
    }

    /**
     * The full-width button used by the prefix group, on the same row as the paired buttons.
     */
    private Rect chatPreviewFullButtonRect(Rect popup) {
        return new Rect(popup.x() + 12, popup.y() + 72, popup.w() - 24, 22);
    }

    /**
     * Draws one team member as a 3D model inside a holder circle, clipped to its size box. It
     * returns false without drawing a model when the species cannot be resolved or drawing throws
     * a RuntimeException, so the caller can fall back to an empty holder.
     */
    private boolean drawPokemonBadge(class_332 graphics, String rawSpeciesId, int x, int y, int accent, int background, int size, float partialTick) {
        ResolvedPokemon resolved = resolvePokemon(rawSpeciesId);
        if (resolved == null) {
            return false;
        }
        class_4587 pose = graphics.method_51448();
        boolean scissorEnabled = false;
        boolean posePushed = false;
        try {
            // The holder circle is drawn before any clipping or pose change, so it stays even when
            // drawing the model fails.
            drawBadgeCaseCircle(graphics, x + size / 2, y + size / 2, Math.max(10, size / 2), accent, background);
            graphics.method_51452();
            graphics.method_44379(x, y, x + size, y + size);
            scissorEnabled = true;
            pose.method_22903();
            posePushed = true;
            // The model origin is the box's horizontal center, shifted up by 8% of the size (at
            // least 1 px), at depth 100. For size 30 the shift is 2.4 px.
            pose.method_22904(x + size / 2.0, y - Math.max(1.0, size * 0.08), 100.0);
            // The scale is size / 10, so a 30 px slot draws at scale 3 and a 20 px slot at scale
            // 2.
            pose.method_22905(size / 10.0F, size / 10.0F, 1.0F);
            // Reusing the cached state keeps each model's state between frames. The aspects are
            // set again on every draw.
            FloatingState state = this.pokemonStates.computeIfAbsent(resolved.cacheKey(), ignored -> new FloatingState());
            state.setCurrentAspects(resolved.aspects());
            // The rotation is 13 degrees about X and 35 degrees about Y, using PoseType.PROFILE.
            // The remaining numbers are passed unchanged on every call.
            PokemonGuiUtilsKt.drawProfilePokemon(
                    resolved.speciesId(),
                    pose,
                    new Quaternionf().rotateXYZ((float) Math.toRadians(13.0), (float) Math.toRadians(35.0), 0.0F),
                    PoseType.PROFILE,
                    state,
                    partialTick,
                    4.5F,
                    true,
                    false,
                    false,
                    1.0F,
                    1.0F,
                    1.0F,
                    1.0F,
                    0.0F,
                    0.0F
            );
            // The flags are cleared as each step is undone, so the catch block below only undoes
            // what is still active.
            pose.method_22909();
            posePushed = false;
            graphics.method_44380();
            scissorEnabled = false;
            graphics.method_51452();
            return true;
        } catch (RuntimeException ignored) {
            if (posePushed) {
                pose.method_22909();
            }
            if (scissorEnabled) {
                graphics.method_44380();
            }
            return false;
        }
    }

    /**
     * Builds a species location from the raw id. If no species is registered under it, the id is
     * retried by stripping form suffixes, and null means neither attempt found a species.
     */
    private static ResolvedPokemon resolvePokemon(String rawSpeciesId) {
        class_2960 direct = pokemonSpeciesLocation(rawSpeciesId);
        if (direct == null) {
            return null;
        }
        // A direct match carries no aspects.
        if (PokemonSpecies.getByIdentifier(direct) != null) {
            return new ResolvedPokemon(direct, Set.of());
        }
        return resolveAspectSpecies(direct);
    }

    /**
     * Trims the id and returns null for empty input. A null from method_12829 on bad input also
     * reaches the caller.
     */
    private static class_2960 pokemonSpeciesLocation(String rawSpeciesId) {
        String value = rawSpeciesId == null ? "" : rawSpeciesId.trim();
        if (value.isEmpty()) {
            return null;
        }
        // Ids without a namespace are put under "cobblemon". For example, "mon" becomes
        // "cobblemon:mon".
        if (!value.contains(":")) {
            value = "cobblemon:" + value;
        }
        return class_2960.method_12829(value);
    }

    // Strips trailing "-form"/"_form" parts until a known species is found; the stripped part becomes the aspect.
    private static ResolvedPokemon resolveAspectSpecies(class_2960 unresolved) {
        String path = unresolved.method_12832();
        // For example, "a_b-c" first tries base "a_b" with aspect "c", then base "a" with aspect
        // "b-c", since underscores in the aspect become dashes. A delimiter at index 0 is never
        // tried.
        for (int delimiter = lastAspectDelimiter(path, path.length() - 1); delimiter > 0; delimiter = lastAspectDelimiter(path, delimiter - 1)) {
            class_2960 baseSpecies = class_2960.method_60655(unresolved.method_12836(), path.substring(0, delimiter));
            if (PokemonSpecies.getByIdentifier(baseSpecies) != null) {
                // Only one aspect is produced, taken from everything after the chosen delimiter.
                return new ResolvedPokemon(baseSpecies, Set.of(path.substring(delimiter + 1).replace('_', '-')));
            }
        }
        return null;
    }

    /**
     * Returns the later of the last '-' or '_' at or before start, or -1 when there is neither. A
     * negative start also yields -1, which ends the loop in resolveAspectSpecies.
     */
    private static int lastAspectDelimiter(String value, int start) {
        return Math.max(value.lastIndexOf('-', start), value.lastIndexOf('_', start));
    }

    /**
     * Builds the showcase rows: a "Stats" section with every non-hidden stat, then an "Equipped"
     * section with one row per filled slot. A section header is added only when its source is
     * non-empty.
     */
    private List<PublicRow> publicViewRows() {
        if (this.payload == null) {
            return List.of();
        }
        List<PublicRow> rows = new ArrayList<>();
        if (!stats().isEmpty()) {
            rows.add(PublicRow.section("Stats"));
            for (TrainerCardPayload.StatEntry stat : stats()) {
                rows.add(PublicRow.item(stat.label(), stat.value(), TEXT_PRIMARY));
            }
        }
        if (!this.payload.equipped().isEmpty()) {
            rows.add(PublicRow.section("Equipped"));
            // Rows follow the order of ALL_SLOTS, and blank or missing values are skipped. The
            // "Equipped" header can therefore appear with no rows when every equipped value is
            // blank.
            for (String slot : ALL_SLOTS) {
                String id = this.payload.equipped().get(slot);
                if (id == null || id.isBlank()) {
                    continue;
                }
                rows.add(PublicRow.item(slotLabel(slot), displayNameForEquipped(slot, "None"), GOLD));
            }
        }
        return rows;
    }

    /**
     * Lists the cosmetics for selectedSlot, using the same filter and order as the slot form.
     */
    private List<TrainerCardPayload.CosmeticEntry> matchingCosmetics() {
        return matchingCosmetics(this.selectedSlot);
    }

    /**
     * Returns the cosmetics whose slot list contains the slot: unlocked first, then in color order
     * for color slots, then by display name. A fresh list is built on every call.
     */
    private List<TrainerCardPayload.CosmeticEntry> matchingCosmetics(String slot) {
        if (this.payload == null) {
            return List.of();
        }
        List<TrainerCardPayload.CosmeticEntry> entries = new ArrayList<>();
        for (TrainerCardPayload.CosmeticEntry entry : this.payload.cosmetics()) {
            if (entry.slots().contains(slot)) {
                entries.add(entry);
            }
        }
        // The first key is !unlocked, and false sorts before true, so unlocked entries lead. For
        // example, unlocked "blue", unlocked "red" and locked "aqua" sort as red, blue, aqua.
        entries.sort(Comparator
                .comparing((TrainerCardPayload.CosmeticEntry entry) -> !entry.unlocked())
                .thenComparingInt(entry -> cosmeticSortIndex(slot, entry))
                .thenComparing(TrainerCardPayload.CosmeticEntry::displayName));
        return entries;
    }

    /**
     * After a new payload arrives, the overlay's entry is replaced by its fresh copy, so price and
     * affordability update. The overlay closes when the entry is now unlocked, for example after a
     * purchase, or when it is gone.
     */
    private void refreshLockedPopupEntry() {
        if (this.lockedPopupEntry == null || this.payload == null) {
            return;
        }
        for (TrainerCardPayload.CosmeticEntry entry : this.payload.cosmetics()) {
            if (entry.id().equals(this.lockedPopupEntry.id())) {
                // The first entry with the same id decides. Unlocked entries close the overlay.
                this.lockedPopupEntry = entry.unlocked() ? null : entry;
                return;
            }
        }
        this.lockedPopupEntry = null;
    }

    /**
     * Ranks color cosmetics by a fixed palette order taken from the last id segment. For example,
     * ".../blue" ranks 7. Ids outside the palette, and every entry in a non-color slot, rank last
     * and are then ordered by name.
     */
    private static int cosmeticSortIndex(String slot, TrainerCardPayload.CosmeticEntry entry) {
        if (!colorPreviewSlot(slot) || entry == null || entry.id() == null) {
            return Integer.MAX_VALUE;
        }
        // An id without '/' is compared whole.
        int slash = entry.id().lastIndexOf('/');
        String colorId = slash < 0 ? entry.id() : entry.id().substring(slash + 1);
        return switch (colorId) {
            case "red" -> 0;
            case "orange" -> 1;
            case "yellow" -> 2;
            case "lemon" -> 3;
            case "gold" -> 4;
            case "green" -> 5;
            case "aqua" -> 6;
            case "blue" -> 7;
            case "purple" -> 8;
            case "pink" -> 9;
            case "white" -> 10;
            case "silver" -> 11;
            case "black" -> 12;
            default -> Integer.MAX_VALUE;
        };
    }

    /**
     * Returns the row under the pointer in an expandable list, or -1. Each row is tested with the
     * expanded 46 px height while the walk advances by the collapsed ROW_H, and earlier rows win
     * where boxes overlap, so the row shown expanded stays under the pointer.
     */
    private int hoveredCosmeticIndex(List<TrainerCardPayload.CosmeticEntry> entries, Rect list, double mouseX, double mouseY) {
        if (!contains(list.x(), list.y(), list.w(), list.h(), mouseX, mouseY)) {
            return -1;
        }
        int rowX = list.x() + ROW_INSET;
        int rowW = list.w() - 12 - ROW_INSET;
        int y = list.y() + 6 - this.popupScrollOffset;
        for (int index = 0; index < entries.size(); index++) {
            // For example, with rows starting at y = 6 and 40, a point at y = 45 matches row 0,
            // the expanded row drawn at 6..52.
            if (contains(rowX, y, rowW, ROW_H_EXPANDED - 4, mouseX, mouseY)) {
                return index;
            }
            y += ROW_H;
        }
        return -1;
    }

    private int cosmeticIndexAt(List<TrainerCardPayload.CosmeticEntry> entries, Rect list, double mouseX, double mouseY) {
        return hoveredCosmeticIndex(entries, list, mouseX, mouseY);
    }

    /**
     * Used for badge rows, which never expand. Each row is tested at its drawn 30 px height with a
     * 34 px step, so points in the 4 px gaps match nothing.
     */
    private int compactCosmeticIndexAt(List<TrainerCardPayload.CosmeticEntry> entries, Rect list, double mouseX, double mouseY) {
        if (!contains(list.x(), list.y(), list.w(), list.h(), mouseX, mouseY)) {
            return -1;
        }
        int rowX = list.x() + ROW_INSET;
        int rowW = list.w() - 12 - ROW_INSET;
        int y = list.y() + 6 - this.popupScrollOffset;
        for (int index = 0; index < entries.size(); index++) {
            if (contains(rowX, y, rowW, ROW_H - 4, mouseX, mouseY)) {
                return index;
            }
            y += ROW_H;
        }
        return -1;
    }

    /**
     * Returns the swatch under the pointer by walking the same grid as renderColorGrid. Points in
     * the 8 px gaps give -1.
     */
    private int colorGridIndexAt(List<TrainerCardPayload.CosmeticEntry> entries, Rect list, double mouseX, double mouseY) {
        if (!contains(list.x(), list.y(), list.w(), list.h(), mouseX, mouseY)) {
            return -1;
        }
        int columns = colorGridColumns(list.w());
        int gridW = columns * COLOR_SWATCH_SIZE + (columns - 1) * COLOR_SWATCH_GAP;
        int startX = list.x() + Math.max(ROW_INSET, (list.w() - gridW) / 2);
        int y = list.y() + 6 - this.popupScrollOffset;
        for (int index = 0; index < entries.size(); index++) {
            int col = index % columns;
            int row = index / columns;
            int x = startX + col * (COLOR_SWATCH_SIZE + COLOR_SWATCH_GAP);
            int swatchY = y + row * (COLOR_SWATCH_SIZE + COLOR_SWATCH_GAP);
            if (contains(x, swatchY, COLOR_SWATCH_SIZE, COLOR_SWATCH_SIZE, mouseX, mouseY)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * The slot list opens a popup for the row hoveredSlotIndex reports.
     */
    private int slotIndexAt(Layout layout, double mouseX, double mouseY) {
        return hoveredSlotIndex(layout, mouseX, mouseY);
    }

    /**
     * Maps the preview row under the pointer to a popup key. Row 3 maps to the real
     * OVERWORLD_DISPLAY slot, so it opens a plain list, not a group.
     */
    private String cosmeticPreviewPopupAt(Layout layout, double mouseX, double mouseY) {
        int index = hoveredCosmeticsPreviewRow(layout, mouseX, mouseY);
        return switch (index) {
            case 0 -> POPUP_NAME_PREVIEW;
            case 1 -> POPUP_PREFIX_PREVIEW;
            case 2 -> POPUP_CHAT_PREVIEW;
            // OVERWORLD_DISPLAY is not in COLOR_PREVIEW_SLOTS, so its popup uses text rows.
            case 3 -> "OVERWORLD_DISPLAY";
            default -> "";
        };
    }

    /**
     * Tests the four preview rows at their drawn 31 px height on the 36 px step used by
     * renderCosmeticsPreview. The pointer must also be inside the panel.
     */
    private int hoveredCosmeticsPreviewRow(Layout layout, double mouseX, double mouseY) {
        if (!contains(layout.rightX, layout.cosmeticY, layout.rightW, layout.cosmeticH, mouseX, mouseY)) {
            return -1;
        }
        int rowX = layout.rightX + ROW_INSET;
        int rowW = layout.rightW - 12 - ROW_INSET;
        int y = layout.cosmeticY + 6 - this.cosmeticScrollOffset;
        int rowH = COSMETIC_PREVIEW_ROW_H - 5;
        for (int index = 0; index < 4; index++) {
            if (contains(rowX, y, rowW, rowH, mouseX, mouseY)) {
                return index;
            }
            y += COSMETIC_PREVIEW_ROW_H;
        }
        return -1;
    }

    /**
     * Walks the slot rows and treats a row as 50 px tall when the pointer is inside its expanded
     * box. This mirrors renderSlots, which expands the hovered row.
     */
    private int hoveredSlotIndex(Layout layout, double mouseX, double mouseY) {
        if (!contains(layout.rightX, layout.cosmeticY, layout.rightW, layout.cosmeticH, mouseX, mouseY)) {
            return -1;
        }
        List<String> slots = activeSlots();
        int rowX = layout.rightX + ROW_INSET;
        int rowW = layout.rightW - 12 - ROW_INSET;
        int y = layout.cosmeticY + 6 - this.slotScrollOffset;
        for (int index = 0; index < slots.size(); index++) {
            // The expanded box is tested first to choose the height. When it misses, the collapsed
            // 30 px test below also misses, and the walk moves on by SLOT_ROW_H.
            int rowH = contains(rowX, y, rowW, SLOT_ROW_H_EXPANDED - 4, mouseX, mouseY) ? SLOT_ROW_H_EXPANDED : SLOT_ROW_H;
            if (contains(rowX, y, rowW, rowH - 4, mouseX, mouseY)) {
                return index;
            }
            y += rowH;
        }
        return -1;
    }

    /**
     * Finds the stat toggle under the pointer. Rows are tested at their drawn 18 px height on the
     * 22 px step, with the same scroll offset as the panel.
     */
    private int hoveredPublicStatIndex(Layout layout, double mouseX, double mouseY) {
        if (!contains(layout.rightX, layout.cosmeticY, layout.rightW, layout.cosmeticH, mouseX, mouseY)) {
            return -1;
        }
        List<TrainerCardPayload.StatEntry> stats = publicStats();
        int rowX = layout.rightX + ROW_INSET;
        int rowW = layout.rightW - 12 - ROW_INSET;
        int y = layout.cosmeticY + 6 - this.publicStatScrollOffset;
        for (int index = 0; index < stats.size(); index++) {
            if (contains(rowX, y, rowW, PUBLIC_ROW_H - 4, mouseX, mouseY)) {
                return index;
            }
            y += PUBLIC_ROW_H;
        }
        return -1;
    }

    private int publicStatIndexAt(Layout layout, double mouseX, double mouseY) {
        return hoveredPublicStatIndex(layout, mouseX, mouseY);
    }

    /**
     * Section headers are never reported, so only stat and equipped rows react to hover. Rows are
     * tested at 21 px on the 24 px step.
     */
    private int hoveredPublicRowIndex(Layout layout, double mouseX, double mouseY) {
        if (!contains(layout.rightX, layout.cosmeticY, layout.rightW, layout.cosmeticH, mouseX, mouseY)) {
            return -1;
        }
        List<PublicRow> rows = publicViewRows();
        int rowX = layout.rightX + ROW_INSET;
        int rowW = layout.rightW - 12 - ROW_INSET;
        int y = layout.cosmeticY + 6 - this.cosmeticScrollOffset;
        for (int index = 0; index < rows.size(); index++) {
            int rowH = PUBLIC_VIEW_ROW_H;
            if (!rows.get(index).section() && contains(rowX, y, rowW, rowH - 3, mouseX, mouseY)) {
                return index;
            }
            y += rowH;
        }
        return -1;
    }

    /**
     * For example, 5 rows with one expanded give 5 * 34 + 16 + 12 = 198 px. An empty list gives 0,
     * which disables scrolling.
     */
    private int cosmeticsContentHeight(List<TrainerCardPayload.CosmeticEntry> entries, int expandedIndex) {
        if (entries.isEmpty()) {
            return 0;
        }
        return entries.size() * ROW_H + (expandedIndex >= 0 ? (ROW_H_EXPANDED - ROW_H) : 0) + 12;
    }

    /**
     * The grid height is the number of rows times 28 plus 8 px gaps between rows, plus 12 px of
     * padding. An empty list gives 0.
     */
    private int colorGridContentHeight(List<TrainerCardPayload.CosmeticEntry> entries, int width) {
        if (entries.isEmpty()) {
            return 0;
        }
        int columns = colorGridColumns(width);
        // Rounds up. For example, 13 entries in 9 columns take 2 rows: 2 * 28 + 8 + 12 = 76 px.
        int rows = (entries.size() + columns - 1) / columns;
        return rows * COLOR_SWATCH_SIZE + (rows - 1) * COLOR_SWATCH_GAP + 12;
    }

    /**
     * Takes 12 px of margin from the width, with at least one swatch's width left, and fits (w +
     * 8) / 36 columns, at least one. A 336 px list gives (324 + 8) / 36 = 9 columns.
     */
    private int colorGridColumns(int width) {
        int safeWidth = Math.max(COLOR_SWATCH_SIZE, width - 12);
        return Math.max(1, (safeWidth + COLOR_SWATCH_GAP) / (COLOR_SWATCH_SIZE + COLOR_SWATCH_GAP));
    }

    /**
     * Returns the stat count times 22 plus 12 px of padding, or 0 without stats.
     */
    private int publicStatsContentHeight() {
        int count = publicStats().size();
        if (count == 0) {
            return 0;
        }
        return count * PUBLIC_ROW_H + 12;
    }

    /**
     * Uses the same formula as publicStatsContentHeight with the 24 px showcase row.
     */
    private int publicRowsContentHeight() {
        List<PublicRow> rows = publicViewRows();
        return rows.isEmpty() ? 0 : rows.size() * PUBLIC_VIEW_ROW_H + 12;
    }

    /**
     * The four rows are always present, so the height is fixed at 4 * 36 + 12 = 156 px.
     */
    private int cosmeticsPreviewContentHeight() {
        return 4 * COSMETIC_PREVIEW_ROW_H + 12;
    }

    /**
     * Returns the slot count times 34, plus 16 when a row is expanded, plus 12 px of padding.
     */
    private int slotContentHeight(int expandedIndex) {
        List<String> slots = activeSlots();
        if (slots.isEmpty()) {
            return 0;
        }
        return slots.size() * SLOT_ROW_H + (expandedIndex >= 0 ? (SLOT_ROW_H_EXPANDED - SLOT_ROW_H) : 0) + 12;
    }

    /**
     * Every stat the card can show, minus those hiddenCardStat removes. Each call rebuilds the
     * list from the payload.
     */
    private List<TrainerCardPayload.StatEntry> stats() {
        if (this.payload == null) {
            return List.of();
        }
        return this.payload.stats().stream().filter(stat -> !hiddenCardStat(stat.id())).toList();
    }

    /**
     * The stats offered as visibility toggles: those from stats() minus the badge icon stat, which
     * the card shows as badges instead.
     */
    private List<TrainerCardPayload.StatEntry> publicStats() {
        return stats().stream().filter(stat -> !unusedPublicStat(stat.id())).toList();
    }

    /**
     * Stat ids that never appear on the card or in the showcase.
     */
    private static boolean hiddenCardStat(String statId) {
        return "syvavik:stat/points".equals(statId)
                || "syvavik:stat/streak".equals(statId);
    }

    /**
     * Covers the hidden card stats plus the badge icon stat, so the toggle list and the showcase
     * row list can differ by that one stat.
     */
    private static boolean unusedPublicStat(String statId) {
        return "syvavik:stat/points".equals(statId)
                || "syvavik:stat/streak".equals(statId)
                || "meltato_gym_league:stat/badge_icons".equals(statId);
    }

    /**
     * True for the twelve POPUP_* keys, whose popups show option buttons instead of a cosmetic
     * list. The click, scroll and render methods all branch on it.
     */
    private static boolean groupedCosmeticPopup(String slot) {
        return POPUP_NAME_PREVIEW.equals(slot)
                || POPUP_PREFIX_PREVIEW.equals(slot)
                || POPUP_CHAT_PREVIEW.equals(slot)
                || POPUP_CARD_TITLE_PREVIEW.equals(slot)
                || POPUP_CARD_NAME_PREVIEW.equals(slot)
                || POPUP_CARD_MONEY_PREVIEW.equals(slot)
                || POPUP_CARD_LEAGUE_PREVIEW.equals(slot)
                || POPUP_CARD_ZA_PREVIEW.equals(slot)
                || POPUP_CARD_HEAD_PREVIEW.equals(slot)
                || POPUP_CARD_TEAM_PREVIEW.equals(slot)
                || POPUP_CARD_BADGE_PREVIEW.equals(slot)
                || POPUP_CARD_BACKGROUND_PREVIEW.equals(slot);
    }

    /**
     * The three groups drawn by renderChatPreviewPopup with a live preview row.
     */
    private static boolean chatPreviewPopup(String slot) {
        return POPUP_NAME_PREVIEW.equals(slot)
                || POPUP_PREFIX_PREVIEW.equals(slot)
                || POPUP_CHAT_PREVIEW.equals(slot);
    }

    /**
     * The real slots each group offers, in button order. openPopup makes the first one
     * selectedSlot. Unknown keys give an empty list, which leaves selectedSlot unchanged.
     */
    private List<String> groupedPopupSlots(String slot) {
        if (POPUP_NAME_PREVIEW.equals(slot)) {
            return List.of("NICKNAME", "USERNAME_COLOR", "USERNAME_STYLE");
        }
        if (POPUP_PREFIX_PREVIEW.equals(slot)) {
            return List.of("CHAT_TITLE");
        }
        if (POPUP_CHAT_PREVIEW.equals(slot)) {
            return List.of("CHAT_COLOR", "CHAT_STYLE");
        }
        if (POPUP_CARD_TITLE_PREVIEW.equals(slot)) {
            return List.of("TRAINER_CARD_TITLE", "TRAINER_CARD_TITLE_COLOR");
        }
        if (POPUP_CARD_NAME_PREVIEW.equals(slot)) {
            return List.of("TRAINER_CARD_NAME_COLOR");
        }
        if (POPUP_CARD_MONEY_PREVIEW.equals(slot)) {
            return List.of("TRAINER_CARD_MONEY_COLOR");
        }
        if (POPUP_CARD_LEAGUE_PREVIEW.equals(slot)) {
            return List.of("TRAINER_CARD_SEASON_POSITION_COLOR");
        }
        if (POPUP_CARD_ZA_PREVIEW.equals(slot)) {
            return List.of("TRAINER_CARD_ZA_RANK_COLOR");
        }
        if (POPUP_CARD_HEAD_PREVIEW.equals(slot)) {
            return List.of("TRAINER_CARD_HEAD_FRAME", "TRAINER_CARD_STAR_COLOR");
        }
        if (POPUP_CARD_TEAM_PREVIEW.equals(slot)) {
            return List.of("TRAINER_CARD_TEAM_DISPLAY", "TRAINER_CARD_COBBLEMON_FRAME", "TRAINER_CARD_COBBLEMON_BACKGROUND");
        }
        if (POPUP_CARD_BADGE_PREVIEW.equals(slot)) {
            return List.of("TRAINER_CARD_BADGE", "TRAINER_CARD_BADGE_BACKGROUND", "TRAINER_CARD_BADGE_OUTLINE");
        }
        if (POPUP_CARD_BACKGROUND_PREVIEW.equals(slot)) {
            return List.of("TRAINER_CARD_FRAME", "TRAINER_CARD_BACKGROUND", "TRAINER_CARD_ROTATION");
        }
        return List.of();
    }

    /**
     * The heading drawn at the top of a grouped popup.
     */
    private static String groupedPopupTitle(String slot) {
        if (POPUP_NAME_PREVIEW.equals(slot)) {
            return "Name Cosmetics";
        }
        if (POPUP_PREFIX_PREVIEW.equals(slot)) {
            return "Prefix Cosmetics";
        }
        if (POPUP_CHAT_PREVIEW.equals(slot)) {
            return "Chat Cosmetics";
        }
        if (POPUP_CARD_TITLE_PREVIEW.equals(slot)) {
            return "Trainer Card Title";
        }
        if (POPUP_CARD_NAME_PREVIEW.equals(slot)) {
            return "Trainer Card Username";
        }
        if (POPUP_CARD_MONEY_PREVIEW.equals(slot)) {
            return "Trainer Card Money";
        }
        if (POPUP_CARD_LEAGUE_PREVIEW.equals(slot)) {
            return "Season Position";
        }
        if (POPUP_CARD_ZA_PREVIEW.equals(slot)) {
            return "ZA Rank";
        }
        if (POPUP_CARD_HEAD_PREVIEW.equals(slot)) {
            return "Player Head";
        }
        if (POPUP_CARD_TEAM_PREVIEW.equals(slot)) {
            return "Cobblemon Team";
        }
        if (POPUP_CARD_BADGE_PREVIEW.equals(slot)) {
            return "Trainer Badges";
        }
        if (POPUP_CARD_BACKGROUND_PREVIEW.equals(slot)) {
            return "Card Layout";
        }
        return "Cosmetics";
    }

    /**
     * A one-line description for each group, or "" for anything else.
     */
    private static String groupedPopupDescription(String slot) {
        if (POPUP_NAME_PREVIEW.equals(slot)) {
            return "Choose nickname, username color, or username style.";
        }
        if (POPUP_PREFIX_PREVIEW.equals(slot)) {
            return "Choose the prefix shown before your chat name.";
        }
        if (POPUP_CHAT_PREVIEW.equals(slot)) {
            return "Choose the chat message color or style. The arrow follows chat color only.";
        }
        if (POPUP_CARD_TITLE_PREVIEW.equals(slot)) {
            return "Choose the displayed title or title color.";
        }
        if (POPUP_CARD_NAME_PREVIEW.equals(slot)) {
            return "Choose the username color shown on the card.";
        }
        if (POPUP_CARD_MONEY_PREVIEW.equals(slot)) {
            return "Choose the money text color.";
        }
        if (POPUP_CARD_LEAGUE_PREVIEW.equals(slot)) {
            return "Choose the season position text color.";
        }
        if (POPUP_CARD_ZA_PREVIEW.equals(slot)) {
            return "Choose the ZA rank text color.";
        }
        if (POPUP_CARD_HEAD_PREVIEW.equals(slot)) {
            return "Choose the player head border or champion star color.";
        }
        if (POPUP_CARD_TEAM_PREVIEW.equals(slot)) {
            return "Choose which team appears, plus the Cobblemon model frame and background.";
        }
        if (POPUP_CARD_BADGE_PREVIEW.equals(slot)) {
            return "Add or remove showcased badges, then choose badge background and outline colors.";
        }
        if (POPUP_CARD_BACKGROUND_PREVIEW.equals(slot)) {
            return "Choose card frame, background, or orientation.";
        }
        return "";
    }

    /**
     * Tests each button rectangle in order and returns the first hit, or -1. The rectangles come
     * from groupedOptionButtonRect, as in render.
     */
    private int groupedPopupSlotIndexAt(Rect popup, double mouseX, double mouseY) {
        int count = groupedPopupSlots(this.popupSlot).size();
        for (int index = 0; index < count; index++) {
            Rect button = groupedOptionButtonRect(popup, index, count);
            if (contains(button.x(), button.y(), button.w(), button.h(), mouseX, mouseY)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Places group buttons 22 px tall from 36 px below the popup top. A single button spans the
     * full width. Otherwise buttons sit in a two-column grid with 6 px gaps, except for the badge
     * and team groups below.
     */
    private Rect groupedOptionButtonRect(Rect popup, int index, int count) {
        int gap = 6;
        int top = popup.y() + 36;
        int fullX = popup.x() + 12;
        int fullW = popup.w() - 24;
        int h = 22;
        // Groups with one slot get a single full-width button.
        if (count <= 1) {
            return new Rect(fullX, top, fullW, h);
        }
        // The badge group puts its first button full width on the first row and the two color
        // buttons side by side on the second.
        if (POPUP_CARD_BADGE_PREVIEW.equals(this.popupSlot) && count == 3) {
            if (index == 0) {
                return new Rect(fullX, top, fullW, h);
            }
            int colW = (fullW - gap) / 2;
            return new Rect(fullX + (index - 1) * (colW + gap), top + h + gap, colW, h);
        }
        // The team group keeps its first two buttons side by side and puts the third alone, full
        // width, on the second row.
        if (POPUP_CARD_TEAM_PREVIEW.equals(this.popupSlot) && count == 3 && index == 2) {
            return new Rect(fullX, top + h + gap, fullW, h);
        }
        // For a 360 px popup each column is 165 px wide. Index 2 lands on row 1, column 0.
        int colW = (fullW - gap) / 2;
        int row = index / 2;
        int col = index % 2;
        return new Rect(fullX + col * (colW + gap), top + row * (h + gap), colW, h);
    }

    /**
     * Labels for the slots with a custom wording. Other slots get "Change " plus their slotLabel,
     * for example "Change Title Color".
     */
    private static String groupedOptionButtonText(String slot) {
        if ("TRAINER_CARD_TITLE".equals(slot)) {
            return "Change Title";
        }
        if ("TRAINER_CARD_TEAM_DISPLAY".equals(slot)) {
            return "Change Team";
        }
        if ("TRAINER_CARD_ROTATION".equals(slot)) {
            return "Change Orientation";
        }
        if ("TRAINER_CARD_FRAME".equals(slot)) {
            return "Change Frame";
        }
        if ("TRAINER_CARD_BACKGROUND".equals(slot)) {
            return "Change Background";
        }
        if ("TRAINER_CARD_BADGE".equals(slot)) {
            return "Add/Remove Badges";
        }
        if ("TRAINER_CARD_BADGE_BACKGROUND".equals(slot)) {
            return "Change Badge Background";
        }
        if ("TRAINER_CARD_BADGE_OUTLINE".equals(slot)) {
            return "Change Badge Outline";
        }
        if ("TRAINER_CARD_COBBLEMON_BACKGROUND".equals(slot)) {
            return "Change Cobblemon Background";
        }
        return "Change " + slotLabel(slot);
    }

    /**
     * The TRAINER_CARD tab lists card slots, and every other tab lists the chat and name slots.
     */
    private List<String> activeSlots() {
        return this.editTab == EditTab.TRAINER_CARD ? TRAINER_CARD_SLOTS : COSMETIC_SLOTS;
    }

    /**
     * Decides whether a slot's popup is a swatch grid and whether entries use the palette order.
     */
    private static boolean colorPreviewSlot(String slot) {
        return COLOR_PREVIEW_SLOTS.contains(slot);
    }

    /**
     * Stats are visible unless the payload marks them false. A missing entry, a missing payload,
     * or a null or blank id all count as visible.
     */
    private boolean publicStatVisible(String statId) {
        if (this.payload == null || statId == null || statId.isBlank()) {
            return true;
        }
        return this.payload.publicStats().getOrDefault(statId, true);
    }

    /**
     * Card previews and toggles use the same visibility rule.
     */
    private boolean previewStatVisible(String statId) {
        return publicStatVisible(statId);
    }

    /**
     * Builds the display text for a slot: the nickname read straight from the equipped map, a
     * badge count or single badge name, or the equipped cosmetic's name. The fallback is used when
     * nothing applies.
     */
    private String displayNameForEquipped(String slot, String fallback) {
        if ("NICKNAME".equals(slot)) {
            String nickname = nicknameValue();
            return nickname.isBlank() ? fallback : nickname;
        }
        // Two or more badges show as a count, for example "3 Badges". With no badges the code
        // falls through to the generic lookup.
        if ("TRAINER_CARD_BADGE".equals(slot)) {
            List<String> badgeIds = selectedBadgeIds();
            if (badgeIds.size() > 1) {
                return badgeIds.size() + " Badges";
            }
            if (badgeIds.size() == 1) {
                TrainerCardPayload.CosmeticEntry badge = cosmeticById(badgeIds.get(0));
                return badge == null ? fallback : badge.displayName();
            }
        }
        TrainerCardPayload.CosmeticEntry entry = equippedCosmetic(slot);
        if (entry == null) {
            return fallback;
        }
        // The ZA rank title shows the live rank, for example "Rank A", or just "Rank" when the
        // rank stat is blank or hidden.
        if ("syvavik:chat_title/za_rank".equals(entry.id())) {
            String rank = statValue("syvavik:stat/rank");
            return rank.isBlank() ? "Rank" : "Rank " + rank;
        }
        return entry.displayName();
    }

    /**
     * Returns the text drawn under the name in the overworld row. It is "" for no cosmetic or a
     * "/default" id, which keeps the row on one line.
     */
    private String overworldDisplayPreview() {
        TrainerCardPayload.CosmeticEntry entry = equippedCosmetic("OVERWORLD_DISPLAY");
        if (entry == null || entry.id().endsWith("/default")) {
            return "";
        }
        if ("syvavik:overworld_display/w_l_record".equals(entry.id())) {
            return formatZaRecord(statValue("syvavik:stat/record"));
        }
        return entry.displayName();
    }

    /**
     * "Trainer" is used while loading and when the server sends a blank name.
     */
    private String playerNameFallback() {
        return this.payload == null || this.payload.playerName().isBlank() ? "Trainer" : this.payload.playerName();
    }

    /**
     * The nickname is stored as free text under the "NICKNAME" key of the equipped map, not as a
     * cosmetic id.
     */
    private String nicknameValue() {
        if (this.payload == null) {
            return "";
        }
        return this.payload.equipped().getOrDefault("NICKNAME", "");
    }

    /**
     * Loads the saved nickname into the box and gives it focus, so typing starts at once when the
     * editor opens.
     */
    private void syncNicknameBox() {
        if (this.nicknameBox != null) {
            this.nicknameBox.method_1852(nicknameValue());
            this.nicknameBox.method_25365(true);
        }
    }

    /**
     * Shows the locked overlay for the custom nickname cosmetic when it exists and is locked, and
     * returns whether it did. With no such cosmetic in the payload, nickname editing is not gated.
     */
    private boolean showNicknameLockIfNeeded() {
        TrainerCardPayload.CosmeticEntry entry = nicknameUnlockEntry();
        if (entry != null && !entry.unlocked()) {
            this.lockedPopupEntry = entry;
            return true;
        }
        return false;
    }

    /**
     * Finds the cosmetic that gates nickname editing by its fixed id, or returns null.
     */
    private TrainerCardPayload.CosmeticEntry nicknameUnlockEntry() {
        if (this.payload == null) {
            return null;
        }
        for (TrainerCardPayload.CosmeticEntry entry : this.payload.cosmetics()) {
            if ("meltato_hub:nickname/custom".equals(entry.id())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Line breaks count as spaces, so a nickname made only of whitespace or newlines is treated as
     * blank.
     */
    private static boolean nicknameIsBlank(String nickname) {
        return nickname == null || nickname.replace('\n', ' ').replace('\r', ' ').trim().isBlank();
    }

    /**
     * Returns the equipped cosmetic's color or the fallback, always with alpha forced to 0xFF. For
     * example, 0x263238 becomes 0xFF263238.
     */
    private int colorForEquipped(String slot, int fallback) {
        TrainerCardPayload.CosmeticEntry entry = equippedCosmetic(slot);
        int color = entry == null ? fallback : entry.color();
        return 0xFF000000 | color;
    }

    /**
     * Resolves the id stored for a slot to its cosmetic entry, or null when the slot is empty or
     * the id is not in the payload's cosmetic list.
     */
    private TrainerCardPayload.CosmeticEntry equippedCosmetic(String slot) {
        if (this.payload == null) {
            return null;
        }
        String id = this.payload.equipped().get(slot);
        if (id == null || id.isBlank()) {
            return null;
        }
        for (TrainerCardPayload.CosmeticEntry entry : this.payload.cosmetics()) {
            if (entry.id().equals(id)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Badge slots hold several ids, so membership in the parsed list counts as equipped. Other
     * slots compare the single stored id.
     */
    private boolean isEquipped(String slot, String cosmeticId) {
        if (this.payload == null || cosmeticId == null || cosmeticId.isBlank()) {
            return false;
        }
        if ("TRAINER_CARD_BADGE".equals(slot)) {
            return selectedBadgeIds().contains(cosmeticId);
        }
        return cosmeticId.equals(this.payload.equipped().get(slot));
    }

    /**
     * A linear search through the payload's cosmetics by id, returning the first match or null.
     */
    private TrainerCardPayload.CosmeticEntry cosmeticById(String cosmeticId) {
        if (this.payload == null || cosmeticId == null || cosmeticId.isBlank()) {
            return null;
        }
        for (TrainerCardPayload.CosmeticEntry entry : this.payload.cosmetics()) {
            if (entry.id().equals(cosmeticId)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Parses the badge slot's stored value into ids, or returns an empty list when there is no
     * payload.
     */
    private List<String> selectedBadgeIds() {
        if (this.payload == null) {
            return List.of();
        }
        return selectedBadgeIds(this.payload.equipped().get("TRAINER_CARD_BADGE"));
    }

    // Badge selections are stored as a single "|"-separated list of cosmetic ids.
    private static List<String> selectedBadgeIds(String raw) {
        if (raw == null || raw.isBlank()) {
            return List.of();
        }
        List<String> ids = new ArrayList<>();
        // For example, "a| b |a||c" gives [a, b, c]: parts are trimmed, blanks dropped and repeats
        // kept once, in first-seen order.
        for (String part : raw.split("\\|")) {
            String id = part.trim();
            if (!id.isBlank() && !ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Each send quietly does nothing when canSend is false. None of them change local state, so
     * the screen only updates when the next payload arrives.
     */
    private void sendEquip(String slot, String cosmeticId) {
        if (!canSend()) {
            return;
        }
        ClientPlayNetworking.send(TrainerCardActionPayload.equip(slot, cosmeticId));
    }

    private void sendClear(String slot) {
        if (!canSend()) {
            return;
        }
        ClientPlayNetworking.send(TrainerCardActionPayload.clear(slot));
    }

    private void sendBuy(String cosmeticId) {
        if (!canSend()) {
            return;
        }
        ClientPlayNetworking.send(TrainerCardActionPayload.buy(cosmeticId));
    }

    private void sendPublicStat(String statId, boolean visible) {
        if (!canSend()) {
            return;
        }
        ClientPlayNetworking.send(TrainerCardActionPayload.setPublicStat(statId, visible));
    }

    private void sendNickname(String nickname) {
        if (!canSend()) {
            return;
        }
        ClientPlayNetworking.send(TrainerCardActionPayload.setNickname(nickname));
    }

    /**
     * Asks for the target's card in public-view mode and for the player's own card otherwise. Both
     * go through the same action payload type.
     */
    private void requestData() {
        if (!canSend()) {
            return;
        }
        // Both conditions must hold. A public view with a null target falls back to a self
        // request.
        if (this.pendingPublicView && this.pendingViewTargetId != null) {
            ClientPlayNetworking.send(TrainerCardActionPayload.requestView(this.pendingViewTargetId));
        } else {
            ClientPlayNetworking.send(TrainerCardActionPayload.requestSelf());
        }
    }

    /**
     * Sending needs the client, its field_1724, that object's field_3944, and a server that
     * accepts TrainerCardActionPayload.TYPE.
     */
    private boolean canSend() {
        return this.field_22787 != null && this.field_22787.field_1724 != null && this.field_22787.field_1724.field_3944 != null && ClientPlayNetworking.canSend(TrainerCardActionPayload.TYPE);
    }

    /**
     * While loading, only a public view is read-only. Once data arrives, the server's editable
     * flag decides alone.
     */
    private boolean isEditable() {
        return this.payload == null ? !this.pendingPublicView : this.payload.editable();
    }

    /**
     * Read-only payloads are titled with the owner's name, for example "Ash's Trainer Card".
     */
    private String titleText() {
        if (this.payload != null && !this.payload.editable()) {
            return this.payload.playerName() + "'s Trainer Card";
        }
        return "Trainer Card";
    }

    /**
     * The subtitle text follows isEditable, so it can change when the first payload arrives.
     */
    private String subtitleText() {
        if (isEditable()) {
            return "Equip card cosmetics and choose which stats other players can see.";
        }
        return "Read-only public Trainer Card showcase.";
    }

    /**
     * The loading message differs for a public view and for the player's own card.
     */
    private String loadingText() {
        return this.pendingPublicView ? "Requesting public Trainer Card..." : "Waiting for server Trainer Card data...";
    }

    /**
     * Paints the border color over the full rectangle, then the fill inset by 1 px, which leaves a
     * 1 px frame. The order matters, since the fill must cover the border's interior.
     */
    private static void fillBordered(class_332 graphics, int x, int y, int w, int h, int fill, int border) {
        graphics.method_25294(x, y, x + w, y + h, border);
        graphics.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, fill);
    }

    /**
     * Draws text cut to maxWidth. When the full text is wider and the cut is longer than three
     * characters, it is cut again to leave room for "..." and the dots are added. Null text draws
     * nothing visible.
     */
    private void drawTrimmed(class_332 graphics, String text, int x, int y, int maxWidth, int color) {
        String safe = text == null ? "" : text;
        String trimmed = this.field_22793.method_27523(safe, maxWidth);
        // For example, text 80 px wide with maxWidth 50 is cut to 50 px minus the measured width
        // of "..." and then given the dots, so the result still fits in 50 px.
        if (this.field_22793.method_1727(safe) > maxWidth && trimmed.length() > 3) {
            trimmed = this.field_22793.method_27523(safe, maxWidth - this.field_22793.method_1727("...")) + "...";
        }
        graphics.method_51433(this.field_22793, trimmed, x, y, color, false);
    }

    /**
     * Same trimming as drawTrimmed, but the trimmed text carries the color and the equipped style
     * from styleSlot.
     */
    private void drawStyledTrimmed(class_332 graphics, String text, int x, int y, int maxWidth, int color, String styleSlot) {
        String safe = text == null ? "" : text;
        String trimmed = this.field_22793.method_27523(safe, maxWidth);
        if (this.field_22793.method_1727(safe) > maxWidth && trimmed.length() > 3) {
            trimmed = this.field_22793.method_27523(safe, maxWidth - this.field_22793.method_1727("...")) + "...";
        }
        graphics.method_51439(this.field_22793, styledText(trimmed, color, styleSlot), x, y, color, false);
    }

    /**
     * Trims and styles like drawStyledTrimmed, then centers the text on centerX using the width of
     * the trimmed plain string.
     */
    private void drawCenteredStyledTrimmed(class_332 graphics, String text, int centerX, int y, int maxWidth, int color, String styleSlot) {
        String safe = text == null ? "" : text;
        String trimmed = this.field_22793.method_27523(safe, maxWidth);
        if (this.field_22793.method_1727(safe) > maxWidth && trimmed.length() > 3) {
            trimmed = this.field_22793.method_27523(safe, maxWidth - this.field_22793.method_1727("...")) + "...";
        }
        graphics.method_51439(this.field_22793, styledText(trimmed, color, styleSlot), centerX - this.field_22793.method_1727(trimmed) / 2, y, color, false);
    }

    /**
     * The color is passed without its alpha byte, and the equipped style for styleSlot is applied
     * on top.
     */
    private class_2561 styledText(String text, int color, String styleSlot) {
        return class_2561.method_43470(text).method_27694(style -> applyEquippedTextStyle(style.method_27703(class_5251.method_27717(color & 0x00FFFFFF)), styleSlot));
    }

    /**
     * Maps the equipped style cosmetic's id suffix ("/bold", "/italic", "/underline" or
     * "/strikethrough") to one style call. Only the first matching suffix applies, and other ids
     * leave the style unchanged.
     */
    private class_2583 applyEquippedTextStyle(class_2583 style, String styleSlot) {
        TrainerCardPayload.CosmeticEntry entry = equippedCosmetic(styleSlot);
        if (entry == null || entry.id() == null) {
            return style;
        }
        String id = entry.id();
        if (id.endsWith("/bold")) {
            return style.method_10982(true);
        }
        if (id.endsWith("/italic")) {
            return style.method_10978(true);
        }
        if (id.endsWith("/underline")) {
            return style.method_30938(true);
        }
        if (id.endsWith("/strikethrough")) {
            return style.method_36140(true);
        }
        return style;
    }

    /**
     * Trims like drawTrimmed, then right-aligns the text so it ends at rightX.
     */
    private void drawRightTrimmed(class_332 graphics, String text, int rightX, int y, int maxWidth, int color) {
        String safe = text == null ? "" : text;
        String trimmed = this.field_22793.method_27523(safe, maxWidth);
        if (this.field_22793.method_1727(safe) > maxWidth && trimmed.length() > 3) {
            trimmed = this.field_22793.method_27523(safe, maxWidth - this.field_22793.method_1727("...")) + "...";
        }
        graphics.method_51433(this.field_22793, trimmed, rightX - this.field_22793.method_1727(trimmed), y, color, false);
    }

    /**
     * Trims like drawTrimmed, then centers the text on centerX. Odd widths place the extra pixel
     * to the right.
     */
    private void drawCenteredTrimmed(class_332 graphics, String text, int centerX, int y, int maxWidth, int color) {
        String safe = text == null ? "" : text;
        String trimmed = this.field_22793.method_27523(safe, maxWidth);
        if (this.field_22793.method_1727(safe) > maxWidth && trimmed.length() > 3) {
            trimmed = this.field_22793.method_27523(safe, maxWidth - this.field_22793.method_1727("...")) + "...";
        }
        graphics.method_51433(this.field_22793, trimmed, centerX - this.field_22793.method_1727(trimmed) / 2, y, color, false);
    }

    /**
     * Breaks text into at most maxLines lines, each cut to maxWidth and placed 11 px apart. Breaks
     * fall wherever the width runs out, even inside words. Leading and trailing spaces are trimmed
     * from each remaining part.
     */
    private void drawWrapped(class_332 graphics, String text, int x, int y, int maxWidth, int color, int maxLines) {
        String remaining = text == null ? "" : text.trim();
        int line = 0;
        while (!remaining.isBlank() && line < maxLines) {
            String part = this.field_22793.method_27523(remaining, maxWidth);
            if (part.isBlank()) {
                break;
            }
            // On the last allowed line, when text remains, the line is cut shorter and ends in
            // "...".
            if (line == maxLines - 1 && part.length() < remaining.length()) {
                part = this.field_22793.method_27523(remaining, maxWidth - this.field_22793.method_1727("...")) + "...";
            }
            graphics.method_51433(this.field_22793, part, x, y + line * 11, color, false);
            // The text already drawn is removed by character count. The dotted last line is longer
            // than its cut, but the loop ends right after it, so nothing is lost.
            remaining = remaining.substring(Math.min(part.length(), remaining.length())).trim();
            line++;
        }
    }

    /**
     * Formats a money stat. Values below 100,000 keep full digits with separators, and larger ones
     * use K, M, B or T with up to three significant digits. Text that cannot be parsed is shown as
     * "$" plus the original.
     */
    private static String formatMoney(String raw) {
        String safe = raw == null ? "" : raw.trim();
        if (safe.isBlank()) {
            return "";
        }
        // Keeps only digits and minus signs. For example, "$1,234" becomes "1234", while "12-3"
        // keeps its inner minus and later fails to parse.
        String digits = safe.replaceAll("[^0-9-]", "");
        if (digits.isBlank() || "-".equals(digits)) {
            return "$" + safe;
        }
        try {
            long value = Long.parseLong(digits);
            long absolute = Math.abs(value);
            // For example, 99999 becomes "$99,999" and -5000 becomes "-$5,000".
            if (absolute < 100_000L) {
                return (value < 0L ? "-$" : "$") + String.format(Locale.US, "%,d", absolute);
            }
            String[] units = {"", "K", "M", "B", "T"};
            double scaled = absolute;
            int unit = 0;
            // Divides by 1000 until the value is below 1000 or T is reached. For example,
            // 1,234,567 becomes 1.234567 M.
            while (scaled >= 1000.0D && unit < units.length - 1) {
                scaled /= 1000.0D;
                unit++;
            }
            // Moves to the next unit when rounding would print "1000". For example, 999,600 gives
            // 999.6 K, which becomes 0.9996 M and prints as "1.00".
            if (scaled >= 999.5D && unit < units.length - 1) {
                scaled /= 1000.0D;
                unit++;
            }
            // Uses no decimals at 100 and above, one decimal at 10 and above, and two below 10.
            // For example, 123,456 prints as "$123K" and 1,234,567 as "$1.23M".
            String number = scaled >= 100.0D
                    ? String.format(Locale.US, "%.0f", scaled)
                    : scaled >= 10.0D
                    ? String.format(Locale.US, "%.1f", scaled)
                    : String.format(Locale.US, "%.2f", scaled);
            // Trailing zeros and a trailing dot are removed, so "1.00" becomes "1" and "12.50"
            // becomes "12.5".
            while (number.contains(".") && (number.endsWith("0") || number.endsWith("."))) {
                number = number.substring(0, number.length() - 1);
            }
            return (value < 0L ? "-$" : "$") + number + units[unit];
        } catch (NumberFormatException ignored) {
            return "$" + safe;
        }
    }

    /**
     * Shortens a leading "Season N", in any case, to "SN" and collapses runs of whitespace. For
     * example, "season  3   Champion" becomes "S3 Champion".
     */
    private static String formatLeagueLine(String raw) {
        String safe = raw == null ? "" : raw.trim();
        if (safe.isBlank()) {
            return "";
        }
        return safe
                .replaceFirst("(?i)^Season\\s*(\\d+)", "S$1")
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * Joins the non-blank parts with two spaces. For example, rank "A" with record "5W 2L" gives
     * "Rank A  5W 2L", and an empty rank leaves just the record.
     */
    private static String horizontalZaLine(String rank, String record) {
        List<String> parts = new ArrayList<>();
        if (rank != null && !rank.isBlank()) {
            parts.add("Rank " + rank.trim());
        }
        if (record != null && !record.isBlank()) {
            parts.add(record.trim());
        }
        return String.join("  ", parts);
    }

    /**
     * Normalises a W/L record to "NW - ML". For example, "12w-3l" becomes "12W - 3L", and a blank
     * record becomes "0W - 0L". Text that does not match only gets spaces added around "W-".
     */
    private static String formatZaRecord(String record) {
        String safe = record == null ? "" : record.trim();
        if (safe.isBlank()) {
            return "0W - 0L";
        }
        // The first match anywhere in the text is used, so surrounding words are dropped.
        Matcher matcher = Pattern.compile("(\\d+)\\s*W\\s*-?\\s*(\\d+)\\s*L", Pattern.CASE_INSENSITIVE).matcher(safe);
        if (matcher.find()) {
            return matcher.group(1) + "W - " + matcher.group(2) + "L";
        }
        return safe.replace("W-", "W - ").replace("w-", "W - ");
    }

    /**
     * The badge popup uses an action title. Every other slot uses its slotLabel.
     */
    private static String popupTitle(String slot) {
        if ("TRAINER_CARD_BADGE".equals(slot)) {
            return "Add/Remove Badges";
        }
        return slotLabel(slot);
    }

    // Prefixes the badge name with its season ("S<n>") when the id contains a segment like "s3".
    private static String badgeEntryTitle(TrainerCardPayload.CosmeticEntry entry) {
        String displayName = entry == null || entry.displayName() == null || entry.displayName().isBlank()
                ? "Badge"
                : entry.displayName();
        String id = entry == null || entry.id() == null ? "" : entry.id();
        // For example, id "x:badge/s3/fire" with name "Fire Badge" gives "S3 Fire Badge". A
        // segment that is just "s" is skipped, and the first season-like segment wins.
        for (String part : id.split("/")) {
            if (part.length() > 1 && (part.charAt(0) == 's' || part.charAt(0) == 'S') && part.substring(1).chars().allMatch(Character::isDigit)) {
                return "S" + part.substring(1) + " " + displayName;
            }
        }
        return displayName;
    }

    /**
     * Returns a fixed label for the known slots and title-cases any other name. Two slots share
     * the label "Username Color".
     */
    private static String slotLabel(String slot) {
        if ("TRAINER_CARD_ROTATION".equals(slot)) {
            return "Orientation";
        }
        if ("TRAINER_CARD_HEAD_FRAME".equals(slot)) {
            return "Head Frame";
        }
        if ("TRAINER_CARD_COBBLEMON_FRAME".equals(slot)) {
            return "Cobblemon Frame";
        }
        if ("TRAINER_CARD_TEAM_DISPLAY".equals(slot)) {
            return "Team Display";
        }
        if ("CHAT_COLOR".equals(slot)) {
            return "Chat Color";
        }
        if ("CHAT_STYLE".equals(slot)) {
            return "Chat Style";
        }
        if ("USERNAME_COLOR".equals(slot)) {
            return "Username Color";
        }
        if ("USERNAME_STYLE".equals(slot)) {
            return "Username Style";
        }
        if ("NICKNAME".equals(slot)) {
            return "Nickname";
        }
        if ("TRAINER_CARD_MONEY_COLOR".equals(slot)) {
            return "Money Color";
        }
        if ("TRAINER_CARD_ZA_RANK_COLOR".equals(slot)) {
            return "ZA Rank Color";
        }
        if ("TRAINER_CARD_SEASON_POSITION_COLOR".equals(slot)) {
            return "Season Position Color";
        }
        if ("TRAINER_CARD_NAME_COLOR".equals(slot)) {
            return "Username Color";
        }
        if ("TRAINER_CARD_TITLE_COLOR".equals(slot)) {
            return "Title Color";
        }
        if ("TRAINER_CARD_STAR_COLOR".equals(slot)) {
            return "Star Color";
        }
        if ("TRAINER_CARD_BADGE_BACKGROUND".equals(slot)) {
            return "Badge Background";
        }
        if ("TRAINER_CARD_BADGE_OUTLINE".equals(slot)) {
            return "Badge Outline";
        }
        if ("TRAINER_CARD_COBBLEMON_BACKGROUND".equals(slot)) {
            return "Cobblemon Background";
        }
        if ("TRAINER_CARD_BADGE".equals(slot)) {
            return "Trainer Badges";
        }
        // For example, "CHAT_TITLE" becomes "Chat Title". Repeated underscores leave empty parts,
        // which are skipped.
        String lower = slot.toLowerCase(Locale.ROOT).replace('_', ' ');
        StringBuilder builder = new StringBuilder();
        for (String part : lower.split(" ")) {
            if (part.isBlank()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return builder.toString();
    }

    /**
     * The rectangle is half-open, so a point on the right or bottom edge is outside. This matches
     * the exclusive end coordinates used for filled rectangles.
     */
    private static boolean contains(int x, int y, int w, int h, double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * Returns the x position one tab width plus a 6 px gap to the right of the tab at publicTabX.
     */
    private static int trainerCardTabX(Layout layout) {
        return layout.publicTabX + layout.tabW + 6;
    }

    /**
     * Computes every region from the screen size. Read-only mode uses a single centered card.
     * Editable mode uses a panel with the card preview on the left and tabs and lists on the
     * right. The back button sits 82 px from the right edge in both modes.
     */
    private Layout layout() {
        if (!isEditable()) {
            // A read-only card prefers a 720 px long side, with 12 px of screen margin at each
            // side and 58 px of height reserved for the status line and back button.
            CardSize card = trainerCardSize(720, Math.max(120, this.field_22789 - 24), Math.max(120, this.field_22790 - 58));
            int cardW = card.w();
            int cardH = card.h();
            int x = (this.field_22789 - cardW) / 2;
            int y = Math.max(10, (this.field_22790 - cardH) / 2);
            // In read-only mode the whole panel, the preview and the section all equal the card
            // rectangle, and the status bar sits 4 px under it. Tab and clear fields are zero.
            return new Layout(x, y, cardW, cardH, x, y, cardW, cardH, y, 0, 0, x, y, cardH, x, cardW, y, cardH, 0, 0, 0, 0, x, y + cardH + 4, cardW, 20, Math.max(8, this.field_22789 - 82), 8, 74, 20);
        }
        // For example, on a 1000x720 screen: panel width limit 980, h 700, y 6 (the centered value
        // is -8), content top 40 and status row at y 676.
        int maxPanelW = Math.min(980, this.field_22789 - 20);
        int h = Math.min(700, this.field_22790 - 12);
        int y = Math.max(6, (this.field_22790 - h) / 2 - 18);
        int contentTop = y + 34;
        int statusH = 22;
        int statusY = y + h - 30;
        int availablePreviewH = Math.max(180, statusY - contentTop - 6);
        int targetRightW = Math.min(220, Math.max(170, maxPanelW - 620));
        int gap = 24;
        // The preview is always sized as a horizontal card here, and previewCardLayout fits a
        // vertical card inside it afterwards. With the numbers above the limits are 704x630,
        // giving a 620x465 preview.
        CardSize preview = trainerCardSize(620, Math.max(220, maxPanelW - targetRightW - gap - 32), availablePreviewH, false);
        int leftW = preview.w();
        int previewH = preview.h();
        // The right column is recomputed from the real preview width and kept within 170..220 px.
        // The example gives 220 and a total width of 620 + 24 + 220 + 32 = 896, so x = 52.
        int rightW = Math.min(220, Math.max(170, maxPanelW - leftW - gap - 32));
        int w = leftW + gap + rightW + 32;
        int x = (this.field_22789 - w) / 2;
        int rightX = x + 16 + leftW + gap;
        int tabY = contentTop;
        int tabH = 20;
        int tabW = (rightW - 6) / 2;
        int publicTabX = rightX + tabW + 6;
        int sectionY = tabY + tabH + 12;
        // The section and the cosmetic list both start under the tabs and end 8 px above the
        // status row, with floors of 50 px and 36 px.
        int sectionH = Math.max(50, statusY - sectionY - 8);
        int cosmeticY = sectionY;
        int clearH = 18;
        int clearW = 72;
        int clearY = statusY - clearH - 6;
        int cosmeticH = Math.max(36, statusY - 8 - cosmeticY);
        return new Layout(x, y, w, h, x + 16, contentTop, leftW, previewH, tabY, tabH, tabW, publicTabX, sectionY, sectionH, rightX, rightW, cosmeticY, cosmeticH, rightX + rightW - clearW, clearY, clearW, clearH, rightX, statusY, rightW, statusH, Math.max(8, this.field_22789 - 82), 8, 74, 20);
    }

    /**
     * Sizes the card for the equipped orientation.
     */
    private CardSize trainerCardSize(int preferredLongSide, int maxW, int maxH) {
        return trainerCardSize(preferredLongSide, maxW, maxH, verticalTrainerCard());
    }

    /**
     * Fits the long side first, then takes the short side from it. A vertical card swaps width and
     * height.
     */
    private CardSize trainerCardSize(int preferredLongSide, int maxW, int maxH, boolean vertical) {
        int longSide = fitTrainerCardLongSide(preferredLongSide, maxW, maxH);
        int shortSide = trainerCardShortSide(longSide);
        return vertical
                ? new CardSize(shortSide, longSide)
                : new CardSize(longSide, shortSide);
    }

    /**
     * In editable mode a vertical card is drawn inside the horizontal preview area. Its height is
     * the preview height, its width is derived from that, and it is centered horizontally. For
     * example, a 465 px tall preview gives a 349 px wide card starting 135 px in. Other cases
     * return the layout unchanged.
     */
    private Layout previewCardLayout(Layout layout) {
        if (!isEditable() || !verticalTrainerCard()) {
            return layout;
        }
        int cardH = layout.previewH;
        int cardW = trainerCardShortSide(cardH);
        int cardX = layout.leftX + (layout.leftW - cardW) / 2;
        return new Layout(
                layout.x,
                layout.y,
                layout.w,
                layout.h,
                cardX,
                layout.previewY,
                cardW,
                cardH,
                layout.tabY,
                layout.tabH,
                layout.tabW,
                layout.publicTabX,
                layout.sectionY,
                layout.sectionH,
                layout.rightX,
                layout.rightW,
                layout.cosmeticY,
                layout.cosmeticH,
                layout.clearX,
                layout.clearY,
                layout.clearW,
                layout.clearH,
                layout.statusX,
                layout.statusY,
                layout.statusW,
                layout.statusH,
                layout.backX,
                layout.backY,
                layout.backW,
                layout.backH
        );
    }

    /**
     * Chooses a long side that fits the box in both orientations, so switching orientation never
     * needs a different long side. Sizes are floored at 1 px.
     */
    private static int fitTrainerCardLongSide(int preferredLongSide, int maxW, int maxH) {
        int safeMaxW = Math.max(1, maxW);
        int safeMaxH = Math.max(1, maxH);
        // For example, with a 600x400 box the horizontal limit is min(600, 533) = 533 and the
        // vertical limit is min(400, 800) = 400, so the long side is 400 and the card is 400x300.
        int horizontalLimit = Math.min(safeMaxW, safeMaxH * HORIZONTAL_CARD_ASPECT_W / HORIZONTAL_CARD_ASPECT_H);
        int verticalLimit = Math.min(safeMaxH, safeMaxW * HORIZONTAL_CARD_ASPECT_W / HORIZONTAL_CARD_ASPECT_H);
        return Math.max(1, Math.min(preferredLongSide, Math.min(horizontalLimit, verticalLimit)));
    }

    /**
     * Rounds 3/4 of the long side up and returns at least 1. For example, 401 gives 301 and 620
     * gives 465.
     */
    private static int trainerCardShortSide(int longSide) {
        return Math.max(1, (longSide * HORIZONTAL_CARD_ASPECT_H + HORIZONTAL_CARD_ASPECT_W - 1) / HORIZONTAL_CARD_ASPECT_W);
    }

    /**
     * The card is vertical only when the equipped rotation cosmetic's id ends in "/vertical". With
     * no payload or no rotation cosmetic it is horizontal.
     */
    private boolean verticalTrainerCard() {
        TrainerCardPayload.CosmeticEntry rotation = equippedCosmetic("TRAINER_CARD_ROTATION");
        return rotation != null && rotation.id().endsWith("/vertical");
    }

    /**
     * The tab field's values. The two drawn tabs set COSMETICS and PUBLIC_VIEW, and activeSlots
     * and the scroll handler check for TRAINER_CARD.
     */
    private enum EditTab {
        COSMETICS,
        PUBLIC_VIEW,
        TRAINER_CARD
    }

    private record Layout(int x, int y, int w, int h, int leftX, int previewY, int leftW, int previewH, int tabY, int tabH, int tabW, int publicTabX, int sectionY, int sectionH, int rightX, int rightW, int cosmeticY, int cosmeticH, int clearX, int clearY, int clearW, int clearH, int statusX, int statusY, int statusW, int statusH, int backX, int backY, int backW, int backH) {
    }

    /**
     * A showcase row. Section rows carry only a gold heading, and item rows have a label in their
     * own color and a detail in the secondary color.
     */
    private record PublicRow(String label, String detail, int color, boolean section) {
        static PublicRow section(String label) {
            return new PublicRow(label, "", GOLD, true);
        }

        static PublicRow item(String label, String detail, int color) {
            return new PublicRow(label, detail, color, false);
        }
    }

    /**
     * An absolute rectangle, tested with contains as half-open.
     */
    private record Rect(int x, int y, int w, int h) {
    }

    /**
     * Card width and height after orientation is applied.
     */
    private record CardSize(int w, int h) {
    }

    /**
     * A species location plus its form aspects, where an empty set means the base form.
     */
    private record ResolvedPokemon(class_2960 speciesId, Set<String> aspects) {
        /**
         * The key joins the species and its aspects, so each form keeps its own cached
         * FloatingState. For example, "cobblemon:mon" with aspect "alt" gives "cobblemon:mon:alt".
         */
        private String cacheKey() {
            return speciesId + ":" + String.join(",", this.aspects);
        }
    }
}
