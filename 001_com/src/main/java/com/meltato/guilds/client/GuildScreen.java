/*
 * Client-side guild menu that draws its whole state from the latest OpenGuildPayload and turns
 * clicks and key presses into GuildActionPayload messages for the server. Each draw rebuilds the
 * buttons list and the input rectangles from scratch, and the mouse handlers then hit-test against
 * what that draw recorded, so a click always acts on the layout last shown. The overlays (the tab
 * dropdown and the goal, buff and donation popups) are drawn last, and index ranges stored during
 * the draw tell the click code which buttons belong to them or to the clipped main panel.
 * receivePayload swaps in new data on an already open instance, so the tab and scroll position
 * survive a server refresh. Actions that destroy something need a second click, which is tracked
 * through the shared confirmKey.
 */
package com.meltato.guilds.client;

import com.meltato.guilds.network.GuildActionPayload;
import com.meltato.guilds.network.OpenGuildPayload;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5481;
import net.minecraft.class_7923;

public final class GuildScreen extends class_437 {
    /**
     * Palette shared by every draw helper; each value is passed as the colour argument of the fill
     * and text calls, so changing one recolours every element that uses it.
     */
    private static final int BACKDROP = -1207234537;
    private static final int PANEL = -15195603;
    private static final int SCROLL_PANEL = -15524827;
    private static final int CARD = -14668744;
    private static final int CARD_HOVER = -14207420;
    private static final int BORDER = -13351854;
    private static final int STATUS_BG = -15656928;
    private static final int TEXT_PRIMARY = -1379606;
    private static final int TEXT_SECONDARY = -4602184;
    private static final int TEXT_MUTED = -8483193;
    private static final int GOLD = -2050981;
    private static final int GREEN = -10038897;
    private static final int RED = -1741969;
    private static final int BLUE = -9783320;
    private static final int PURPLE = -5142027;
    /**
     * Clip regions are shrunk by this many pixels on each side, so scrolled content cannot paint
     * over the one-pixel border that fillBordered draws around the panel.
     */
    private static final int PANEL_CLIP_INSET = 2;
    /**
     * Raw key codes compared in method_25404; both Enter codes lead to the same submit path.
     */
    private static final int KEY_ESCAPE = 256;
    private static final int KEY_ENTER = 257;
    private static final int KEY_NUMPAD_ENTER = 335;
    /**
     * Locale.US integer formatting gives comma-grouped numbers whatever the player's locale is,
     * e.g. 1234567 shows as 1,234,567.
     */
    private static final NumberFormat NUMBERS = NumberFormat.getIntegerInstance(Locale.US);

    /**
     * Server snapshot read directly by every render and size calculation. Only receivePayload
     * replaces it; nothing here changes it in place.
     */
    private OpenGuildPayload payload;
    private Tab tab = Tab.OVERVIEW;
    /**
     * Number of pixels the main panel content is shifted up. It is clamped to [0, maxScroll] on
     * every draw and reset to 0 on a tab change.
     */
    private int scrollOffset;
    private int railScrollOffset;
    /**
     * The click handlers that open a popup clear the other two popup fields, so at most one of
     * donationPopupOpen, popupGoal and popupBuff is set through them.
     */
    private boolean dropdownOpen;
    private boolean donationPopupOpen;
    private OpenGuildPayload.GoalEntry popupGoal;
    private OpenGuildPayload.BuffEntry popupBuff;
    /**
     * Key of the button waiting for its second click; the empty string means nothing is pending.
     * It is only ever set to a string and tested with isBlank, and any button whose confirm string
     * equals it is drawn as "Confirm".
     */
    private String confirmKey = "";
    /**
     * Rebuilt from scratch on every draw, in drawing order. The click handler walks it backwards,
     * so a button drawn later, on top, wins over one underneath it.
     */
    private final List<ActionButton> buttons = new ArrayList<>();
    /**
     * Index where overlay buttons begin in buttons; popup clicks only scan indexes from here on.
     * It is reset to 0 at the start of each draw and set again in renderOverlays, which is not
     * reached when the player has no guild.
     */
    private int overlayButtonStart;
    /**
     * Half-open range [panelButtonStart, panelButtonEnd) of buttons drawn inside the clipped main
     * panel. Buttons scrolled out of view are still recorded, so these only react when the mouse
     * is also inside the panel.
     */
    private int panelButtonStart;
    private int panelButtonEnd;

    /**
     * Created in method_25426 and moved and resized by renderInput on each draw; the null checks
     * elsewhere guard calls that could arrive before creation.
     */
    private class_342 guildNameBox;
    private class_342 donationBox;
    private class_342 inviteBox;
    /**
     * Where each box was last drawn, or Rect.none() when its tab or popup was not shown;
     * clickInput ignores a none rectangle, so a hidden box cannot take focus.
     */
    private Rect guildNameInput = Rect.none();
    private Rect donationInput = Rect.none();
    private Rect inviteInput = Rect.none();

    public GuildScreen(OpenGuildPayload payload) {
        super(class_2561.method_43470("Guilds"));
        this.payload = payload;
    }

    /**
     * Entry point for a new snapshot. When this screen is already open, it swaps the payload in
     * place and keeps the tab and scroll offsets. It drops transient state that may no longer
     * match: the pending confirmation, the dropdown, the donation popup and input focus. An open
     * goal or buff popup is looked up again by key in the new data; if that entry is gone, the
     * lookup yields null and the popup closes. ensureValidTab then moves off a tab that is no
     * longer allowed. When no such screen is open, a fresh one is opened.
     */
    public static void receivePayload(OpenGuildPayload payload) {
        class_310 client = class_310.method_1551();
        if (client.field_1755 instanceof GuildScreen screen) {
            screen.payload = payload;
            screen.confirmKey = "";
            screen.dropdownOpen = false;
            screen.donationPopupOpen = false;
            if (screen.popupGoal != null) {
                screen.popupGoal = screen.goalByKey(screen.goalKey(screen.popupGoal));
            }
            if (screen.popupBuff != null) {
                screen.popupBuff = screen.buffById(screen.popupBuff.id());
            }
            screen.clearInputFocus();
            screen.ensureValidTab();
            return;
        }
        client.method_1507(new GuildScreen(payload));
    }

    @Override
    protected void method_25426() {
        // The boxes are built at the origin with width 100; renderInput moves and resizes them on
        // every draw, so these coordinates never show.
        guildNameBox = new class_342(field_22793, 0, 0, 100, 18, class_2561.method_43470("Guild name"));
        guildNameBox.method_1880(24);
        guildNameBox.method_1858(false);

        donationBox = new class_342(field_22793, 0, 0, 100, 18, class_2561.method_43470("Donation"));
        donationBox.method_1880(12);
        donationBox.method_1858(false);
        // The predicate passed here accepts only strings of zero to twelve ASCII digits, with no
        // sign, separator or decimal point. The empty string passes, so the box can be cleared.
        donationBox.method_1890(value -> value.matches("[0-9]{0,12}"));

        inviteBox = new class_342(field_22793, 0, 0, 100, 18, class_2561.method_43470("Player name"));
        inviteBox.method_1880(64);
        inviteBox.method_1858(false);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_25294(0, 0, field_22789, field_22790, BACKDROP);
        Layout layout = layout();
        buttons.clear();
        overlayButtonStart = 0;
        guildNameInput = Rect.none();
        donationInput = Rect.none();
        inviteInput = Rect.none();

        // Runs before maxScroll because the content height depends on the tab. Clamping on every
        // draw also covers content that shrank, e.g. after a refresh removes members while the
        // view is scrolled down.
        ensureValidTab();
        scrollOffset = class_3532.method_15340(scrollOffset, 0, maxScroll(layout));
        railScrollOffset = class_3532.method_15340(railScrollOffset, 0, maxRailScroll(layout));
        fillBordered(graphics, layout.x, layout.y, layout.w, layout.h, PANEL, BORDER);
        renderHeader(graphics, layout, mouseX, mouseY);

        // Without a guild, the summary rail, tab content and overlays are all skipped;
        // renderNoGuild sets up its own clipped panel, panel button range and scrollbar.
        if (!payload.inGuild()) {
            renderNoGuild(graphics, layout, mouseX, mouseY);
            renderStatus(graphics, layout);
            return;
        }

        renderSummaryRail(graphics, layout);
        fillBordered(graphics, layout.mainX, layout.mainY, layout.mainW, layout.mainH, SCROLL_PANEL, BORDER);
        int contentH = contentHeight(layout);
        // Everything drawn until the matching call after the switch is confined to the main panel,
        // minus the inset.
        enablePanelScissor(graphics, layout.mainX, layout.mainY, layout.mainW, layout.mainH);
        panelButtonStart = buttons.size();
        switch (tab) {
            case OVERVIEW -> renderOverview(graphics, layout, mouseX, mouseY);
            case GOALS -> renderGoals(graphics, layout, mouseX, mouseY);
            case ROSTER -> renderRoster(graphics, layout, mouseX, mouseY);
            case BUFFS -> renderBuffs(graphics, layout, mouseX, mouseY);
            case ADMIN -> renderAdmin(graphics, layout, mouseX, mouseY);
        }
        graphics.method_44380();
        // Recorded after the clip ends, so the range covers only the buttons of the tab content.
        panelButtonEnd = buttons.size();
        renderScrollbar(graphics, layout.mainX, layout.mainY, layout.mainW, layout.mainH, contentH, scrollOffset, maxScroll(layout));
        renderStatus(graphics, layout);
        // Drawn last so the overlays cover the panel and their buttons come last in the list,
        // where the backwards click scan reaches them first.
        renderOverlays(graphics, layout, mouseX, mouseY);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }
        Layout layout = layout();
        // An open popup consumes every left click, so nothing behind it reacts.
        if (handlePopupClick(mouseX, mouseY)) {
            return true;
        }

        if (contains(layout.backX, layout.backY, layout.backW, layout.backH, mouseX, mouseY)) {
            openHub();
            return true;
        }
        if (contains(layout.refreshX, layout.backY, layout.refreshW, layout.backH, mouseX, mouseY)) {
            clearInputFocus();
            // Refresh sends an empty target and value; the updated state arrives later through
            // receivePayload.
            send("refresh", "", "");
            return true;
        }

        if (payload.inGuild()) {
            Rect dropdown = dropdownRect(layout);
            if (contains(dropdown.x, dropdown.y, dropdown.w, dropdown.h, mouseX, mouseY)) {
                dropdownOpen = !dropdownOpen;
                confirmKey = "";
                clearInputFocus();
                return true;
            }
            // While the menu is open, a click off the options only closes it and is consumed, so a
            // stray click cannot also press a button underneath.
            if (dropdownOpen) {
                List<Tab> tabs = visibleTabs();
                // Option i maps to visibleTabs().get(i), and dropdownOptionRect places it at the
                // same position renderDropdown used.
                for (int i = 0; i < tabs.size(); i++) {
                    Rect option = dropdownOptionRect(layout, i);
                    if (contains(option.x, option.y, option.w, option.h, mouseX, mouseY)) {
                        tab = tabs.get(i);
                        scrollOffset = 0;
                        confirmKey = "";
                        dropdownOpen = false;
                        clearInputFocus();
                        return true;
                    }
                }
                dropdownOpen = false;
                return true;
            }
        }

        // Short-circuit evaluation means at most one box handles the click; clickInput removes
        // focus from all boxes before focusing the box that was hit.
        if (clickInput(guildNameBox, guildNameInput, mouseX, mouseY)
            || clickInput(donationBox, donationInput, mouseX, mouseY)
            || clickInput(inviteBox, inviteInput, mouseX, mouseY)) {
            confirmKey = "";
            dropdownOpen = false;
            return true;
        }

        // Focus is dropped before the action buttons run. A button's enabled flag was captured
        // when it was drawn, so the Invite button, which is enabled only while its box is focused,
        // still fires on this click.
        clearInputFocus();
        // Only clicks inside the main panel reach the action buttons; the header and dropdown were
        // handled above, and the rail has no buttons.
        if (contains(layout.mainX, layout.mainY, layout.mainW, layout.mainH, mouseX, mouseY) && handleActionButtonClick(mouseX, mouseY)) {
            return true;
        }
        // A left click that did nothing cancels a pending confirmation.
        confirmKey = "";
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE) {
            if (donationPopupOpen) {
                donationPopupOpen = false;
                clearInputFocus();
                return true;
            }
            if (popupGoal != null) {
                popupGoal = null;
                return true;
            }
            if (popupBuff != null) {
                popupBuff = null;
                return true;
            }
            if (dropdownOpen) {
                dropdownOpen = false;
                return true;
            }
            if (!confirmKey.isBlank()) {
                confirmKey = "";
                return true;
            }
            if (anyInputFocused()) {
                clearInputFocus();
                return true;
            }
            openHub();
            return true;
        }
        if (keyCode == KEY_ENTER || keyCode == KEY_NUMPAD_ENTER) {
            // The checks are ordered, so if several boxes were focused at once the guild name box
            // would win.
            if (guildNameBox != null && guildNameBox.method_25370()) {
                submitCreate();
                return true;
            }
            if (donationBox != null && donationBox.method_25370()) {
                submitDonation();
                return true;
            }
            if (inviteBox != null && inviteBox.method_25370()) {
                submitInvite();
                return true;
            }
        }
        // Keys are forwarded only to a focused box, so a box does not react to keys while it is
        // unfocused.
        if (guildNameBox != null && guildNameBox.method_25370() && guildNameBox.method_25404(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (donationBox != null && donationBox.method_25370() && donationBox.method_25404(keyCode, scanCode, modifiers)) {
            return true;
        }
        if (inviteBox != null && inviteBox.method_25370() && inviteBox.method_25404(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        // Typed characters reach only a focused box; otherwise they go to the superclass.
        if (guildNameBox != null && guildNameBox.method_25370() && guildNameBox.method_25400(codePoint, modifiers)) {
            return true;
        }
        if (donationBox != null && donationBox.method_25370() && donationBox.method_25400(codePoint, modifiers)) {
            return true;
        }
        if (inviteBox != null && inviteBox.method_25370() && inviteBox.method_25400(codePoint, modifiers)) {
            return true;
        }
        return super.method_25400(codePoint, modifiers);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        Layout layout = layout();
        if (donationPopupOpen || popupGoal != null || popupBuff != null) {
            return true;
        }
        if (payload.inGuild() && contains(layout.railX, layout.railY, layout.railW, layout.railH, mouseX, mouseY)) {
            railScrollOffset = class_3532.method_15340(railScrollOffset - (int) Math.signum(scrollY) * 18, 0, maxRailScroll(layout));
            return true;
        }
        if (contains(layout.mainX, layout.mainY, layout.mainW, layout.mainH, mouseX, mouseY)) {
            scrollOffset = class_3532.method_15340(scrollOffset - (int) Math.signum(scrollY) * 22, 0, maxScroll(layout));
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Returns true for every left click while any popup is open. In the donation popup, the input
     * box is tested first. Next come the buttons in the overlay range whose top-left corner lies
     * inside the popup. The close box, or any click outside the popup, closes all popups and
     * clears focus; a click inside that hits nothing is just consumed.
     */
    private boolean handlePopupClick(double mouseX, double mouseY) {
        if (donationPopupOpen || popupGoal != null || popupBuff != null) {
            if (donationPopupOpen && clickInput(donationBox, donationInput, mouseX, mouseY)) {
                confirmKey = "";
                return true;
            }
            // The donation popup is chosen first, then the goal popup, then the buff popup; the
            // click handlers open only one at a time.
            Rect popup = donationPopupOpen ? donationPopupRect() : popupGoal != null ? goalPopupRect() : buffPopupRect();
            if (handleActionButtonClick(mouseX, mouseY, popup)) {
                return true;
            }
            Rect close = popupCloseRect(popup);
            if (contains(close.x, close.y, close.w, close.h, mouseX, mouseY)
                || !contains(popup.x, popup.y, popup.w, popup.h, mouseX, mouseY)) {
                donationPopupOpen = false;
                popupGoal = null;
                popupBuff = null;
                clearInputFocus();
            }
            return true;
        }
        return false;
    }

    private boolean handleActionButtonClick(double mouseX, double mouseY) {
        return handleActionButtonClick(mouseX, mouseY, null);
    }

    /**
     * Scans from last to first so the topmost drawn button wins. A button qualifies when four
     * things hold: its top-left corner is in scope (when a scope is given), the panel-range rule
     * below allows it, it was enabled when drawn, and the mouse is inside it. With a scope, only
     * indexes from overlayButtonStart on are scanned, so panel buttons under a popup never fire. A
     * null scope scans the whole list.
     */
    private boolean handleActionButtonClick(double mouseX, double mouseY, Rect scope) {
        int stop = scope == null ? 0 : overlayButtonStart;
        Layout layout = layout();
        for (int i = buttons.size() - 1; i >= stop; i--) {
            ActionButton action = buttons.get(i);
            if ((scope == null || contains(scope.x, scope.y, scope.w, scope.h, action.rect.x, action.rect.y))
                // A button drawn in the scrolled main panel counts only where the panel shows it.
                && (i < panelButtonStart || i >= panelButtonEnd || contains(layout.mainX, layout.mainY, layout.mainW, layout.mainH, mouseX, mouseY))
                && action.enabled
                && contains(action.rect.x, action.rect.y, action.rect.w, action.rect.h, mouseX, mouseY)) {
                // The three popup actions are handled locally and never reach the server; each one
                // opens its popup and closes the others and the dropdown.
                if ("goal_popup".equals(action.action)) {
                    popupGoal = goalByKey(action.target);
                    popupBuff = null;
                    donationPopupOpen = false;
                    dropdownOpen = false;
                    return true;
                }
                if ("buff_popup".equals(action.action)) {
                    popupBuff = buffById(action.target);
                    popupGoal = null;
                    donationPopupOpen = false;
                    dropdownOpen = false;
                    return true;
                }
                if ("donation_popup".equals(action.action)) {
                    donationPopupOpen = true;
                    popupGoal = null;
                    popupBuff = null;
                    dropdownOpen = false;
                    confirmKey = "";
                    // The box is emptied and focused so typing starts at once; renderDonationPopup
                    // records donationInput on the next draw.
                    if (donationBox != null) {
                        donationBox.method_1852("");
                        donationBox.method_25365(true);
                    }
                    return true;
                }
                // Two-click confirmation: the first click on a button with a confirm key only
                // stores that key, which relabels the button "Confirm" on the next draw. A second
                // click on the same key falls through and sends. Clicking a different confirming
                // button replaces the pending key instead of sending.
                if (!action.confirmKey.isBlank() && !action.confirmKey.equals(confirmKey)) {
                    confirmKey = action.confirmKey;
                    return true;
                }
                // Cleared before sending, so a confirmed action does not stay armed for another
                // click.
                confirmKey = "";
                // donate and toggle_buff close their popup before sending, so the next snapshot
                // arrives with it already shut.
                if ("donate".equals(action.action)) {
                    donationPopupOpen = false;
                    clearInputFocus();
                }
                if ("toggle_buff".equals(action.action)) {
                    popupBuff = null;
                }
                send(action.action, action.target, action.value);
                return true;
            }
        }
        return false;
    }

    private void renderHeader(class_332 graphics, Layout layout, int mouseX, int mouseY) {
        graphics.method_51433(field_22793, "Guilds", layout.x + 18, layout.y + 15, TEXT_PRIMARY, false);
        // Leaves 190 px on the right, so the subtitle is cut off with an ellipsis before it
        // reaches the Hub and Refresh buttons.
        drawTrimmed(graphics, subtitle(), layout.x + 18, layout.y + 30, layout.w - 190, TEXT_SECONDARY);
        renderHeaderButton(graphics, new Rect(layout.backX, layout.backY, layout.backW, layout.backH), "< Hub", mouseX, mouseY);
        renderHeaderButton(graphics, new Rect(layout.refreshX, layout.backY, layout.refreshW, layout.backH), "Refresh", mouseX, mouseY);
    }

    /**
     * Draws the no-guild state: a rail with the pending invite count, and in the clipped main
     * panel the create card plus one card per pending invite. It does its own clipping, panel
     * button range and scrollbar because method_25394 returns early in this state. Its vertical
     * steps (98 for the create card, 18 for the heading, 66 per invite) are what the no-guild
     * branch of contentHeight counts.
     */
    private void renderNoGuild(class_332 graphics, Layout layout, int mouseX, int mouseY) {
        fillBordered(graphics, layout.railX, layout.railY, layout.railW, layout.railH, SCROLL_PANEL, BORDER);
        graphics.method_25294(layout.railX, layout.railY, layout.railX + 3, layout.railY + layout.railH, GOLD);
        graphics.method_51433(field_22793, "Guild Access", layout.railX + 14, layout.railY + 13, TEXT_PRIMARY, false);
        drawTrimmed(graphics, payload.playerName(), layout.railX + 14, layout.railY + 31, layout.railW - 28, GOLD);
        drawStat(graphics, layout.railX + 14, layout.railY + 60, layout.railW - 28, "Invites", Integer.toString(payload.pendingInvites().size()), GOLD);
        drawTrimmed(graphics, "Create a guild or join from a pending invite.", layout.railX + 14, layout.railY + 101, layout.railW - 28, TEXT_SECONDARY);

        fillBordered(graphics, layout.mainX, layout.mainY, layout.mainW, layout.mainH, SCROLL_PANEL, BORDER);
        int contentH = contentHeight(layout);
        enablePanelScissor(graphics, layout.mainX, layout.mainY, layout.mainW, layout.mainH);
        panelButtonStart = buttons.size();
        int x = layout.mainX + 10;
        int y = layout.mainY + 10 - scrollOffset;
        int w = layout.mainW - 20;
        fillBordered(graphics, x, y, w, 86, CARD, BORDER);
        graphics.method_25294(x, y, x + 3, y + 86, GOLD);
        graphics.method_51433(field_22793, "Create Guild", x + 13, y + 10, TEXT_PRIMARY, false);
        drawTrimmed(graphics, "Choose a name and start shared progression.", x + 13, y + 25, w - 26, TEXT_SECONDARY);
        // The box is w − 128 wide but at least 80, which leaves room for the 90 px Create button
        // placed 104 px from the right edge.
        Rect input = new Rect(x + 13, y + 50, Math.max(80, w - 128), 22);
        guildNameInput = input;
        renderInput(graphics, guildNameBox, input);
        // The trimmed text of the box becomes the target at draw time, so a click sends the name
        // shown in the last drawn frame.
        renderActionButton(graphics, new Rect(x + w - 104, y + 50, 90, 22), "Create", true, "create", value(guildNameBox), "", "", mouseX, mouseY);

        y += 98;
        graphics.method_51433(field_22793, "Pending Invites", x + 4, y + 2, GOLD, false);
        y += 18;
        if (payload.pendingInvites().isEmpty()) {
            fillBordered(graphics, x, y, w, 44, CARD, BORDER);
            drawTrimmed(graphics, "No invites yet.", x + 12, y + 10, w - 24, TEXT_SECONDARY);
            drawTrimmed(graphics, "Ask a guild officer to invite you.", x + 12, y + 25, w - 24, TEXT_MUTED);
        } else {
            for (OpenGuildPayload.PendingInviteEntry invite : payload.pendingInvites()) {
                fillBordered(graphics, x, y, w, 58, CARD, BORDER);
                graphics.method_51433(field_22793, invite.guildName(), x + 12, y + 8, TEXT_PRIMARY, false);
                drawTrimmed(graphics, "Invited by " + invite.inviterName(), x + 12, y + 23, w - 124, TEXT_SECONDARY);
                drawTrimmed(graphics, invite.memberCount() + "/" + invite.maxMembers() + " members", x + 12, y + 38, w - 124, TEXT_MUTED);
                // The guild id, not its name, is sent as the target of the accept action.
                renderActionButton(graphics, new Rect(x + w - 92, y + 18, 76, 22), "Accept", true, "accept_invite", invite.guildId(), "", "", mouseX, mouseY);
                y += 66;
            }
        }
        graphics.method_44380();
        panelButtonEnd = buttons.size();
        renderScrollbar(graphics, layout.mainX, layout.mainY, layout.mainW, layout.mainH, contentH, scrollOffset, maxScroll(layout));
    }

    /**
     * Rail content is a fixed block whose height is hard-coded as 166 in railContentHeight, so
     * adding rows here means updating that number. The block is drawn under its own clip and
     * shifted by railScrollOffset. Stats sit in two columns: statW is half the width minus the 6
     * px gap, but at least 42. E.g. a rail content width of 133 gives (133 − 6) / 2 = 63.
     */
    private void renderSummaryRail(class_332 graphics, Layout layout) {
        fillBordered(graphics, layout.railX, layout.railY, layout.railW, layout.railH, SCROLL_PANEL, BORDER);
        graphics.method_25294(layout.railX, layout.railY, layout.railX + 3, layout.railY + layout.railH, GOLD);
        enablePanelScissor(graphics, layout.railX, layout.railY, layout.railW, layout.railH);
        int x = layout.railX + 10;
        int y = layout.railY + 12 - railScrollOffset;
        int w = layout.railW - 20;
        drawTrimmed(graphics, payload.guildName(), x, y, w, TEXT_PRIMARY);
        drawTrimmed(graphics, "Level " + payload.level(), x, y + 15, w, TEXT_SECONDARY);
        // The target is floored at 1 here, as renderProgressBar also does, while the text below
        // still shows the raw value from the server.
        renderProgressBar(graphics, x, y + 34, w, 9, payload.xpIntoLevel(), Math.max(1L, payload.xpToNextLevel()), BLUE);
        drawTrimmed(graphics, NUMBERS.format(payload.xpIntoLevel()) + " / " + NUMBERS.format(payload.xpToNextLevel()) + " XP", x, y + 48, w, TEXT_MUTED);

        int gap = 6;
        int statW = Math.max(42, (w - gap) / 2);
        int statsY = y + 72;
        drawCompactStat(graphics, x, statsY, statW, "Members", payload.memberCount() + "/" + payload.maxMembers(), GREEN);
        drawCompactStat(graphics, x + statW + gap, statsY, statW, "Role", payload.playerRole(), roleColor(payload.playerRole()));
        statsY += 40;
        drawCompactStat(graphics, x, statsY, statW, "Buffs", activeBuffCount() + "/" + maxEquippedBuffs(), activeBuffCount() == 0 ? TEXT_MUTED : GOLD);
        drawCompactStat(graphics, x + statW + gap, statsY, statW, "Goals", completedGoalCount() + "/" + payload.goals().size(), BLUE);
        graphics.method_44380();
        renderScrollbar(graphics, layout.railX, layout.railY, layout.railW, layout.railH, railContentHeight(layout), railScrollOffset, maxRailScroll(layout));
    }

    /**
     * Cards are stacked top to bottom: progress (82 plus a 12 gap), donate (64 plus 12), an 18 px
     * heading, up to three incomplete goals at 62 each or a 52 px placeholder, then the
     * equipped-buffs card. The OVERVIEW branch of contentHeight, 304 + rows × 62, assumes these
     * steps and counts the placeholder as one row.
     */
    private void renderOverview(class_332 graphics, Layout layout, int mouseX, int mouseY) {
        int x = layout.mainX + 10;
        int y = layout.mainY + 10 - scrollOffset;
        int w = layout.mainW - 20;

        fillBordered(graphics, x, y, w, 82, CARD, BORDER);
        graphics.method_25294(x, y, x + 3, y + 82, BLUE);
        graphics.method_51433(field_22793, "Guild Progress", x + 13, y + 10, TEXT_PRIMARY, false);
        drawTrimmed(graphics, "Level " + payload.level() + " - " + NUMBERS.format(payload.totalXp()) + " total XP", x + 13, y + 25, w - 26, TEXT_SECONDARY);
        renderProgressBar(graphics, x + 13, y + 47, w - 26, 10, payload.xpIntoLevel(), Math.max(1L, payload.xpToNextLevel()), BLUE);
        drawTrimmed(graphics, NUMBERS.format(payload.xpIntoLevel()) + " / " + NUMBERS.format(payload.xpToNextLevel()) + " XP", x + 13, y + 62, w - 26, TEXT_MUTED);
        y += 94;

        fillBordered(graphics, x, y, w, 64, CARD, BORDER);
        graphics.method_25294(x, y, x + 3, y + 64, GOLD);
        graphics.method_51433(field_22793, "Donate", x + 13, y + 10, TEXT_PRIMARY, false);
        drawTrimmed(graphics, "Open donation controls.", x + 13, y + 27, w - 122, TEXT_SECONDARY);
        // donation_popup is handled locally in handleActionButtonClick and opens the popup instead
        // of messaging the server.
        renderActionButton(graphics, new Rect(x + w - 94, y + 21, 76, 22), "Donate", true, "donation_popup", "", "", "", mouseX, mouseY);
        y += 76;

        graphics.method_51433(field_22793, "Active Goals", x + 4, y + 2, GOLD, false);
        y += 18;
        // Only the first three incomplete goals, in payload order, are previewed; the Goals tab
        // lists them all.
        List<OpenGuildPayload.GoalEntry> preview = payload.goals().stream().filter(goal -> !goal.completed()).limit(3).toList();
        if (preview.isEmpty()) {
            fillBordered(graphics, x, y, w, 44, CARD, GREEN);
            drawTrimmed(graphics, "All visible guild goals are complete.", x + 12, y + 13, w - 24, GREEN);
            y += 52;
        } else {
            for (OpenGuildPayload.GoalEntry goal : preview) {
                renderGoalRow(graphics, goal, x, y, w, mouseX, mouseY);
                y += 62;
            }
        }

        fillBordered(graphics, x, y + 2, w, 58, CARD, BORDER);
        graphics.method_51433(field_22793, "Equipped Buffs", x + 12, y + 11, TEXT_PRIMARY, false);
        String active = equippedBuffSummary();
        // Compares against the literal that equippedBuffSummary returns when no buff is active, in
        // order to choose the muted colour.
        drawTrimmed(graphics, active, x + 12, y + 27, w - 116, active.equals("None") ? TEXT_MUTED : GOLD);
        // A "tab" action switches tabs locally through send, and renderActionButton forces it
        // enabled.
        renderActionButton(graphics, new Rect(x + w - 94, y + 19, 76, 22), "Buffs", true, "tab", Tab.BUFFS.name(), "", "", mouseX, mouseY);
    }

    /**
     * Goals are grouped by exact period string, in the fixed order Daily, Weekly, Monthly. A goal
     * whose period is none of these is not drawn here, and groupedGoalsHeight skips it too. An
     * empty group draws no heading. Each group uses an 18 px heading, 62 px per goal and an 8 px
     * gap, which matches the 26 + count × 62 in groupedGoalsHeight.
     */
    private void renderGoals(class_332 graphics, Layout layout, int mouseX, int mouseY) {
        int x = layout.mainX + 10;
        int y = layout.mainY + 10 - scrollOffset;
        int w = layout.mainW - 20;
        for (String period : List.of("Daily", "Weekly", "Monthly")) {
            List<OpenGuildPayload.GoalEntry> goals = payload.goals().stream().filter(goal -> goal.period().equals(period)).toList();
            if (goals.isEmpty()) {
                continue;
            }
            graphics.method_51433(field_22793, period, x + 4, y + 2, GOLD, false);
            y += 18;
            for (OpenGuildPayload.GoalEntry goal : goals) {
                renderGoalRow(graphics, goal, x, y, w, mouseX, mouseY);
                y += 62;
            }
            y += 8;
        }
    }

    /**
     * Draws the management card, then an optional wrapped row of online invite candidates for
     * managers, then the members sorted Owner, Officer, everyone else. The step sizes (88 for the
     * card, 18 per heading, 28 per extra candidate row, 34 after the candidates, 58 per member)
     * are mirrored in rosterHeight.
     */
    private void renderRoster(class_332 graphics, Layout layout, int mouseX, int mouseY) {
        int x = layout.mainX + 10;
        int y = layout.mainY + 10 - scrollOffset;
        int w = layout.mainW - 20;

        fillBordered(graphics, x, y, w, 76, CARD, BORDER);
        graphics.method_25294(x, y, x + 3, y + 76, payload.canManage() ? GOLD : BORDER);
        graphics.method_51433(field_22793, "Guild Management", x + 13, y + 10, TEXT_PRIMARY, false);
        drawTrimmed(graphics, payload.canManage() ? "Invite online players and manage members." : "View members and leave when needed.", x + 13, y + 25, w - 26, TEXT_SECONDARY);
        int actionsY = y + 47;
        int ax = x + 13;
        if (payload.canManage()) {
            Rect input = new Rect(ax, actionsY, Math.max(86, w - 270), 22);
            inviteInput = input;
            renderInput(graphics, inviteBox, input);
            ax += input.w + 6;
            // Invite is enabled only while the box is focused and not blank; the flag is fixed
            // when the button is drawn.
            boolean typedInviteReady = inviteBox != null && inviteBox.method_25370() && !value(inviteBox).isBlank();
            // renderActionButton returns the button's right edge, so ax moves past it plus a 6 px
            // gap.
            ax = renderActionButton(graphics, new Rect(ax, actionsY, 62, 22), "Invite", typedInviteReady, "invite", value(inviteBox), "", "", mouseX, mouseY) + 6;
        }
        // Leave and Disband carry confirm keys, so both need two clicks; Leave is drawn for every
        // role, Disband only for the owner.
        renderActionButton(graphics, new Rect(x + w - 160, actionsY, 62, 22), "Leave", true, "leave", "", "", "leave:self", mouseX, mouseY);
        if (isOwner()) {
            renderActionButton(graphics, new Rect(x + w - 92, actionsY, 76, 22), "Disband", true, "disband", "", "", "disband:guild", mouseX, mouseY);
        }
        y += 88;

        if (payload.canManage() && !payload.inviteCandidates().isEmpty()) {
            graphics.method_51433(field_22793, "Online Invites", x + 4, y + 2, GOLD, false);
            y += 18;
            int cx = x;
            for (OpenGuildPayload.InviteCandidateEntry candidate : payload.inviteCandidates()) {
                // The width is the name's text width plus 28 px of padding, clamped to 72..118; a
                // 30 px name gives 72, and a 100 px name gives 118.
                int bw = Math.min(118, Math.max(72, field_22793.method_1727(candidate.name()) + 28));
                if (cx + bw > x + w) {
                    cx = x;
                    y += 28;
                }
                // Candidate buttons send the player's uuid as the target, while the typed invite
                // sends the raw text.
                renderActionButton(graphics, new Rect(cx, y, bw, 22), candidate.name(), true, "invite", candidate.uuid(), "", "", mouseX, mouseY);
                cx += bw + 6;
            }
            y += 34;
        }

        graphics.method_51433(field_22793, "Members", x + 4, y + 2, GOLD, false);
        y += 18;
        // Stream.sorted is stable on this ordered stream, so members with the same role keep the
        // server's order.
        List<OpenGuildPayload.MemberEntry> members = payload.members().stream()
            .sorted(Comparator.comparing(member -> roleOrder(member.role())))
            .toList();
        for (OpenGuildPayload.MemberEntry member : members) {
            renderMemberRow(graphics, member, x, y, w, mouseX, mouseY);
            y += 58;
        }
    }

    /**
     * Each buff registers a full-row buff_popup button first and its toggle button afterwards. The
     * backwards click scan therefore hits the toggle before the row beneath it. The border colour
     * ranks active above unlocked above locked.
     */
    private void renderBuffs(class_332 graphics, Layout layout, int mouseX, int mouseY) {
        int x = layout.mainX + 10;
        int y = layout.mainY + 10 - scrollOffset;
        int w = layout.mainW - 20;
        for (OpenGuildPayload.BuffEntry buff : payload.buffs()) {
            int border = buff.active() ? GOLD : buff.unlocked() ? GREEN : BORDER;
            boolean hovered = contains(x, y, w, 54, mouseX, mouseY);
            fillBordered(graphics, x, y, w, 54, hovered ? CARD_HOVER : CARD, border);
            graphics.method_25294(x, y, x + 3, y + 54, border);
            drawTrimmed(graphics, buff.title(), x + 12, y + 8, w - 116, buff.unlocked() ? TEXT_PRIMARY : TEXT_MUTED);
            drawTrimmed(graphics, "Unlocks Lv. " + buff.unlockLevel(), x + 12, y + 22, w - 116, buff.unlocked() ? GOLD : TEXT_MUTED);
            drawTrimmed(graphics, buff.description(), x + 12, y + 36, w - 116, TEXT_SECONDARY);
            buttons.add(new ActionButton(new Rect(x, y, w, 54), "buff_popup", buff.id(), "", true, ""));

            // The label is chosen in this order: active, then locked, then selectable. An active
            // buff that is not selectable shows "Unequip" but is disabled, because enabled also
            // requires selectable, unlocked and management rights.
            boolean enabled = buff.selectable() && buff.unlocked() && payload.canManage();
            String label = buff.active() ? "Unequip" : !buff.unlocked() ? "Locked" : buff.selectable() ? "Equip" : "Passive";
            renderActionButton(graphics, new Rect(x + w - 88, y + 16, 70, 22), label, enabled, "toggle_buff", buff.id(), "", "", mouseX, mouseY);
            y += 62;
        }
        // Clear Buffs sends toggle_buff with the target "none" and is enabled only for managers
        // with at least one active buff. The BUFFS height, count × 62 + 36, leaves room for this
        // 22 px button.
        renderActionButton(graphics, new Rect(x, y, 92, 22), "Clear Buffs", payload.canManage() && activeBuffCount() > 0, "toggle_buff", "none", "", "", mouseX, mouseY);
    }

    /**
     * Three reroll buttons, each with its own confirm key, are chained left to right with 6 px
     * gaps; the ADMIN height of 112 covers the 88 px card plus padding.
     */
    private void renderAdmin(class_332 graphics, Layout layout, int mouseX, int mouseY) {
        int x = layout.mainX + 10;
        int y = layout.mainY + 10 - scrollOffset;
        int w = layout.mainW - 20;
        fillBordered(graphics, x, y, w, 88, CARD, BORDER);
        graphics.method_25294(x, y, x + 3, y + 88, RED);
        graphics.method_51433(field_22793, "Goal Rerolls", x + 13, y + 10, TEXT_PRIMARY, false);
        drawTrimmed(graphics, "Regenerates active goals for every guild.", x + 13, y + 27, w - 26, TEXT_SECONDARY);
        int bx = x + 13;
        bx = renderActionButton(graphics, new Rect(bx, y + 54, 70, 22), "Daily", true, "admin_reroll", "daily", "", "reroll:daily", mouseX, mouseY) + 6;
        bx = renderActionButton(graphics, new Rect(bx, y + 54, 76, 22), "Weekly", true, "admin_reroll", "weekly", "", "reroll:weekly", mouseX, mouseY) + 6;
        renderActionButton(graphics, new Rect(bx, y + 54, 84, 22), "Monthly", true, "admin_reroll", "monthly", "", "reroll:monthly", mouseX, mouseY);
    }

    /**
     * Each row is 54 px tall inside a 62 px step. A completed goal's green border beats the hover
     * gold. The full-row goal_popup button is keyed by goalKey, so the popup can be found again
     * after a refresh. The bar is w − 152 wide but at least 40, which leaves room for the count
     * text and the XP label.
     */
    private void renderGoalRow(class_332 graphics, OpenGuildPayload.GoalEntry goal, int x, int y, int w, int mouseX, int mouseY) {
        boolean hovered = contains(x, y, w, 54, mouseX, mouseY);
        int border = goal.completed() ? GREEN : hovered ? GOLD : BORDER;
        fillBordered(graphics, x, y, w, 54, hovered ? CARD_HOVER : CARD, border);
        graphics.method_25294(x, y, x + 3, y + 54, goal.completed() ? GREEN : GOLD);
        graphics.method_51427(new class_1799(item(goalIconItemId(goal))), x + 12, y + 18);
        drawTrimmed(graphics, goal.title(), x + 36, y + 7, w - 160, goal.completed() ? GREEN : TEXT_PRIMARY);
        drawTrimmed(graphics, goal.description(), x + 36, y + 20, w - 160, TEXT_SECONDARY);
        int progressX = x + 36;
        int progressY = y + 36;
        int progressW = Math.max(40, w - 152);
        renderProgressBar(graphics, progressX, progressY, progressW, 7, goal.progress(), goal.target(), goal.completed() ? GREEN : GOLD);
        drawTrimmed(graphics, progressText(goal), progressX + progressW + 8, progressY - 1, 70, TEXT_SECONDARY);
        drawTrimmed(graphics, "+" + NUMBERS.format(goal.xpReward()) + " XP", x + w - 64, y + 7, 52, BLUE);
        buttons.add(new ActionButton(new Rect(x, y, w, 54), "goal_popup", goalKey(goal), "", true, ""));
    }

    /**
     * Dims the whole screen, then draws the popup at a fixed size. The description wraps to at
     * most five lines, and drawWrapped returns the y below it, so the progress section moves down
     * as the description grows.
     */
    private void renderGoalPopup(class_332 graphics, OpenGuildPayload.GoalEntry goal, int mouseX, int mouseY) {
        graphics.method_25294(0, 0, field_22789, field_22790, 0x99000000);
        Rect popup = goalPopupRect();
        fillBordered(graphics, popup.x, popup.y, popup.w, popup.h, PANEL, BORDER);
        graphics.method_25294(popup.x, popup.y, popup.x + 3, popup.y + popup.h, goal.completed() ? GREEN : GOLD);
        Rect close = goalPopupCloseRect(popup);
        renderButton(graphics, close, "X", true, mouseX, mouseY);
        graphics.method_51427(new class_1799(item(goalIconItemId(goal))), popup.x + 18, popup.y + 20);
        drawTrimmed(graphics, goal.period() + " Goal", popup.x + 43, popup.y + 16, popup.w - 92, GOLD);
        drawTrimmed(graphics, goal.title(), popup.x + 43, popup.y + 32, popup.w - 92, goal.completed() ? GREEN : TEXT_PRIMARY);
        int y = drawWrapped(graphics, goal.description(), popup.x + 18, popup.y + 61, popup.w - 36, 12, TEXT_SECONDARY, 5);
        y += 10;
        graphics.method_51433(field_22793, "Progress", popup.x + 18, y, TEXT_PRIMARY, false);
        drawTrimmed(graphics, progressText(goal), popup.x + popup.w - 124, y, 104, TEXT_SECONDARY);
        y += 16;
        renderProgressBar(graphics, popup.x + 18, y, popup.w - 36, 10, goal.progress(), goal.target(), goal.completed() ? GREEN : GOLD);
        y += 20;
        drawTrimmed(graphics, "+" + NUMBERS.format(goal.xpReward()) + " Guild XP", popup.x + 18, y, popup.w - 36, BLUE);
        if (goal.completed()) {
            drawTrimmed(graphics, "Completed", popup.x + 18, y + 15, popup.w - 36, GREEN);
        }
    }

    /**
     * donationInput is set only here, so the box can be clicked only while this popup is drawn.
     * Donate is enabled only when the box is not blank, and the digit string in the box is sent as
     * the target.
     */
    private void renderDonationPopup(class_332 graphics, int mouseX, int mouseY) {
        graphics.method_25294(0, 0, field_22789, field_22790, 0x99000000);
        Rect popup = donationPopupRect();
        fillBordered(graphics, popup.x, popup.y, popup.w, popup.h, PANEL, BORDER);
        graphics.method_25294(popup.x, popup.y, popup.x + 3, popup.y + popup.h, GOLD);
        Rect close = popupCloseRect(popup);
        renderButton(graphics, close, "X", true, mouseX, mouseY);
        graphics.method_51433(field_22793, "Donate Cobbledollars", popup.x + 18, popup.y + 14, TEXT_PRIMARY, false);
        drawTrimmed(graphics, "Donations can progress active guild goals.", popup.x + 18, popup.y + 31, popup.w - 50, TEXT_SECONDARY);
        Rect input = new Rect(popup.x + 18, popup.y + 62, popup.w - 36, 22);
        donationInput = input;
        renderInput(graphics, donationBox, input);
        boolean ready = !value(donationBox).isBlank();
        renderActionButton(graphics, new Rect(popup.x + popup.w - 96, popup.y + 98, 78, 22), "Donate", ready, "donate", value(donationBox), "", "", mouseX, mouseY);
    }

    /**
     * The Equip or Unequip button is drawn only for managers, and only for a buff that is both
     * selectable and unlocked; otherwise the popup offers only the close box.
     */
    private void renderBuffPopup(class_332 graphics, OpenGuildPayload.BuffEntry buff, int mouseX, int mouseY) {
        graphics.method_25294(0, 0, field_22789, field_22790, 0x99000000);
        Rect popup = buffPopupRect();
        fillBordered(graphics, popup.x, popup.y, popup.w, popup.h, PANEL, BORDER);
        graphics.method_25294(popup.x, popup.y, popup.x + 3, popup.y + popup.h, buff.active() ? GOLD : buff.unlocked() ? GREEN : BORDER);
        Rect close = popupCloseRect(popup);
        renderButton(graphics, close, "X", true, mouseX, mouseY);
        drawTrimmed(graphics, buff.title(), popup.x + 18, popup.y + 14, popup.w - 64, buff.active() ? GOLD : TEXT_PRIMARY);
        drawTrimmed(graphics, buffStateText(buff), popup.x + 18, popup.y + 31, popup.w - 64, buff.unlocked() ? TEXT_SECONDARY : TEXT_MUTED);
        int y = drawWrapped(graphics, buff.description(), popup.x + 18, popup.y + 56, popup.w - 36, 12, TEXT_SECONDARY, 6);
        y += 12;
        drawTrimmed(graphics, "Equipped buffs: " + activeBuffCount() + " / " + maxEquippedBuffs(), popup.x + 18, y, popup.w - 36, GOLD);
        if (payload.canManage() && buff.selectable() && buff.unlocked()) {
            String label = buff.active() ? "Unequip" : "Equip";
            renderActionButton(graphics, new Rect(popup.x + popup.w - 100, popup.y + popup.h - 34, 82, 22), label, true, "toggle_buff", buff.id(), "", "", mouseX, mouseY);
        }
    }

    /**
     * Action buttons start 220 px left of the right edge, each moving on by its width plus 6.
     * Promoting an Officer is labelled "Owner" and needs a confirmation keyed by the member's
     * uuid; promoting a Member happens at once. Kick always needs confirmation.
     */
    private void renderMemberRow(class_332 graphics, OpenGuildPayload.MemberEntry member, int x, int y, int w, int mouseX, int mouseY) {
        boolean self = member.uuid().equals(payload.playerUuid());
        fillBordered(graphics, x, y, w, 50, CARD, member.online() ? GREEN : BORDER);
        graphics.method_25294(x, y, x + 3, y + 50, roleColor(member.role()));
        drawTrimmed(graphics, member.name() + (self ? " (You)" : ""), x + 12, y + 8, w - 250, TEXT_PRIMARY);
        drawTrimmed(graphics, member.role(), x + 12, y + 23, 70, roleColor(member.role()));
        drawTrimmed(graphics, member.online() ? "Online" : "Offline", x + 88, y + 23, 58, member.online() ? GREEN : TEXT_MUTED);

        int bx = x + w - 220;
        if (canPromote(member)) {
            String label = member.role().equals("Officer") ? "Owner" : "Promote";
            String confirm = member.role().equals("Officer") ? "promote:" + member.uuid() : "";
            bx = renderActionButton(graphics, new Rect(bx, y + 14, 64, 22), label, true, "promote", member.uuid(), "", confirm, mouseX, mouseY) + 6;
        }
        if (canDemote(member)) {
            bx = renderActionButton(graphics, new Rect(bx, y + 14, 58, 22), "Demote", true, "demote", member.uuid(), "", "", mouseX, mouseY) + 6;
        }
        if (canKick(member)) {
            renderActionButton(graphics, new Rect(bx, y + 14, 48, 22), "Kick", true, "kick", member.uuid(), "", "kick:" + member.uuid(), mouseX, mouseY);
        }
    }

    /**
     * Drawing and registering happen in one step, so every drawn action button is clickable
     * exactly where it appears. The label changes to "Confirm" while the button's confirm key is
     * pending. The method returns x + w so callers can chain buttons.
     */
    private int renderActionButton(class_332 graphics, Rect rect, String label, boolean enabled, String action, String target, String value, String confirm, int mouseX, int mouseY) {
        if (action.equals("tab")) {
            enabled = true;
        }
        String renderedLabel = !confirm.isBlank() && confirm.equals(confirmKey) ? "Confirm" : label;
        renderButton(graphics, rect, renderedLabel, enabled, mouseX, mouseY);
        buttons.add(new ActionButton(rect, action, target, value, enabled, confirm));
        return rect.x + rect.w;
    }

    private void renderHeaderButton(class_332 graphics, Rect rect, String label, int mouseX, int mouseY) {
        boolean hovered = contains(rect.x, rect.y, rect.w, rect.h, mouseX, mouseY);
        graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, hovered ? CARD_HOVER : CARD);
        graphics.method_25294(rect.x, rect.y, rect.x + 2, rect.y + rect.h, hovered ? GOLD : BORDER);
        drawTrimmed(graphics, label, rect.x + 9, rect.y + 6, rect.w - 16, TEXT_PRIMARY);
    }

    private void renderButton(class_332 graphics, Rect rect, String label, boolean enabled, int mouseX, int mouseY) {
        // Disabled buttons never show the hover colours.
        boolean hovered = enabled && contains(rect.x, rect.y, rect.w, rect.h, mouseX, mouseY);
        fillBordered(graphics, rect.x, rect.y, rect.w, rect.h, hovered ? CARD_HOVER : CARD, hovered ? GOLD : BORDER);
        drawTrimmed(graphics, label, rect.x + 7, rect.y + 6, rect.w - 14, enabled ? TEXT_PRIMARY : TEXT_MUTED);
    }

    /**
     * Places the box 6 px in and 5 px down from the frame, with width rect.w − 12 but at least 8.
     * It draws the box with mouse position 0,0 and a zero partial tick.
     */
    private void renderInput(class_332 graphics, class_342 box, Rect rect) {
        if (box == null) {
            return;
        }
        fillBordered(graphics, rect.x, rect.y, rect.w, rect.h, STATUS_BG, box.method_25370() ? GOLD : BORDER);
        box.method_46421(rect.x + 6);
        box.method_46419(rect.y + 5);
        box.method_25358(Math.max(8, rect.w - 12));
        box.method_25394(graphics, 0, 0, 0.0F);
    }

    /**
     * Overlays are drawn with the pose shifted by 500 on the third axis so they sit above the
     * panel content. The pose change is undone in finally, so a failing popup draw cannot leave it
     * applied to later drawing. overlayButtonStart is recorded before the dropdown, so the
     * dropdown's area and all popup buttons fall in the overlay range.
     */
    private void renderOverlays(class_332 graphics, Layout layout, int mouseX, int mouseY) {
        graphics.method_51452();
        class_4587 pose = graphics.method_51448();
        pose.method_22903();
        pose.method_46416(0.0F, 0.0F, 500.0F);
        try {
            overlayButtonStart = buttons.size();
            renderDropdown(graphics, layout, mouseX, mouseY);
            if (donationPopupOpen) {
                renderDonationPopup(graphics, mouseX, mouseY);
            }
            if (popupGoal != null) {
                renderGoalPopup(graphics, popupGoal, mouseX, mouseY);
            }
            if (popupBuff != null) {
                renderBuffPopup(graphics, popupBuff, mouseX, mouseY);
            }
        } finally {
            pose.method_22909();
            graphics.method_51452();
        }
    }

    /**
     * When closed, the control shows the current tab's label and a "v". When open, the menu
     * background starts 3 px below the control and is tabs × 22 + 2 tall, while the options start
     * 4 px below, so a 1 px margin frames them; five tabs give a 112 px menu.
     */
    private void renderDropdown(class_332 graphics, Layout layout, int mouseX, int mouseY) {
        List<Tab> tabs = visibleTabs();
        Rect dropdown = dropdownRect(layout);
        boolean hovered = contains(dropdown.x, dropdown.y, dropdown.w, dropdown.h, mouseX, mouseY);
        fillBordered(graphics, dropdown.x, dropdown.y, dropdown.w, dropdown.h, hovered || dropdownOpen ? CARD_HOVER : CARD, dropdownOpen ? GOLD : hovered ? GOLD : BORDER);
        drawTrimmed(graphics, tab.label, dropdown.x + 9, dropdown.y + 6, dropdown.w - 26, dropdownOpen ? GOLD : TEXT_PRIMARY);
        graphics.method_51433(field_22793, dropdownOpen ? "^" : "v", dropdown.x + dropdown.w - 16, dropdown.y + 6, dropdownOpen ? GOLD : TEXT_SECONDARY, false);
        if (!dropdownOpen) {
            return;
        }

        int menuH = tabs.size() * 22 + 2;
        fillBordered(graphics, dropdown.x, dropdown.y + dropdown.h + 3, dropdown.w, menuH, SCROLL_PANEL, BORDER);
        for (int i = 0; i < tabs.size(); i++) {
            Tab value = tabs.get(i);
            Rect rect = dropdownOptionRect(layout, i);
            boolean active = value == tab;
            boolean optionHovered = contains(rect.x, rect.y, rect.w, rect.h, mouseX, mouseY);
            graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, active || optionHovered ? CARD_HOVER : SCROLL_PANEL);
            graphics.method_25294(rect.x, rect.y, rect.x + 2, rect.y + rect.h, active ? GOLD : optionHovered ? GOLD : BORDER);
            drawTrimmed(graphics, value.label, rect.x + 8, rect.y + 6, rect.w - 16, active ? GOLD : TEXT_PRIMARY);
        }
    }

    private void renderStatus(class_332 graphics, Layout layout) {
        // Nothing is drawn while the status message is blank.
        if (payload.statusMessage().isBlank()) {
            return;
        }
        int accent = payload.statusIsError() ? RED : GREEN;
        fillBordered(graphics, layout.statusX, layout.statusY, layout.statusW, layout.statusH, STATUS_BG, BORDER);
        graphics.method_25294(layout.statusX, layout.statusY, layout.statusX + 3, layout.statusY + layout.statusH, accent);
        drawTrimmed(graphics, payload.statusMessage(), layout.statusX + 10, layout.statusY + 7, layout.statusW - 18, payload.statusIsError() ? RED : TEXT_SECONDARY);
    }

    /**
     * The fill width is innerW × progress / target, clamped to [0, 1] and rounded, with the target
     * floored at 1 so 0 cannot divide. E.g. w 100 gives innerW 98, and progress 30 of 40 gives
     * 0.75 × 98 = 73.5, rounded to 74 px. Progress above the target fills the bar and no more.
     */
    private void renderProgressBar(class_332 graphics, int x, int y, int w, int h, long progress, long target, int fill) {
        fillBordered(graphics, x, y, w, h, STATUS_BG, BORDER);
        int innerW = Math.max(0, w - 2);
        int filled = (int) Math.round(innerW * Math.min(1.0D, Math.max(0.0D, progress / (double) Math.max(1L, target))));
        if (filled > 0) {
            graphics.method_25294(x + 1, y + 1, x + 1 + filled, y + h - 1, fill);
        }
    }

    /**
     * Skipped when nothing scrolls. The thumb height is trackH² / contentH, clamped to [16,
     * trackH]. E.g. h 208 gives trackH 200, and contentH 500 gives an 80 px thumb. The thumb then
     * travels 120 px, so scroll equal to half of maxScroll puts its top at trackY + 60.
     */
    private void renderScrollbar(class_332 graphics, int x, int y, int w, int h, int contentH, int scroll, int maxScroll) {
        if (maxScroll <= 0 || contentH <= h) {
            return;
        }
        int trackX = x + w - 5;
        int trackY = y + 4;
        int trackH = Math.max(1, h - 8);
        int thumbH = class_3532.method_15340((int) ((float) trackH * trackH / contentH), 16, trackH);
        int thumbY = trackY + (int) ((float) scroll / maxScroll * (trackH - thumbH));
        graphics.method_25294(trackX, trackY, trackX + 2, trackY + trackH, 0xFF0A0F14);
        graphics.method_25294(trackX, thumbY, trackX + 2, thumbY + thumbH, GOLD);
    }

    private void drawStat(class_332 graphics, int x, int y, int w, String label, String value, int valueColor) {
        fillBordered(graphics, x, y, w, 28, CARD, BORDER);
        drawTrimmed(graphics, label, x + 8, y + 5, w - 16, TEXT_MUTED);
        drawTrimmed(graphics, value, x + 8, y + 17, w - 16, valueColor);
    }

    private void drawCompactStat(class_332 graphics, int x, int y, int w, String label, String value, int valueColor) {
        fillBordered(graphics, x, y, w, 34, CARD, BORDER);
        drawTrimmed(graphics, label, x + 6, y + 5, w - 12, TEXT_MUTED);
        drawTrimmed(graphics, value, x + 6, y + 19, w - 12, valueColor);
    }

    /**
     * Extra 8 px lets the last item clear the bottom padding. E.g. content 428 in a 138 px panel
     * gives 428 − 138 + 8 = 298; content shorter than the panel gives 0.
     */
    private int maxScroll(Layout layout) {
        return Math.max(0, contentHeight(layout) - layout.mainH + 8);
    }

    private int maxRailScroll(Layout layout) {
        if (!payload.inGuild()) {
            return 0;
        }
        return Math.max(0, railContentHeight(layout) - layout.railH + 8);
    }

    /**
     * Outside a guild it returns railH, so maxRailScroll stays 0 either way.
     */
    private int railContentHeight(Layout layout) {
        return payload.inGuild() ? 166 : layout.railH;
    }

    /**
     * Must match what each render method draws, or the scrollbar and clamping will cut content off
     * or leave empty space. No guild with 2 invites gives 140 + 132 + 52 = 324. On the overview,
     * two incomplete goals give 304 + 2 × 62 = 428, and none still counts one row: 366.
     */
    private int contentHeight(Layout layout) {
        if (!payload.inGuild()) {
            return 140 + payload.pendingInvites().size() * 66 + 52;
        }
        return switch (tab) {
            case OVERVIEW -> 304 + Math.max(1, (int) payload.goals().stream().filter(goal -> !goal.completed()).limit(3).count()) * 62;
            case GOALS -> groupedGoalsHeight();
            case ROSTER -> rosterHeight(layout);
            case BUFFS -> payload.buffs().size() * 62 + 36;
            case ADMIN -> 112;
        };
    }

    /**
     * Starts with 10 px of top padding. For example, 2 Daily goals and 1 Monthly goal give 10 +
     * (26 + 124) + (26 + 62) = 248; periods with no goals add nothing.
     */
    private int groupedGoalsHeight() {
        int height = 10;
        for (String period : List.of("Daily", "Weekly", "Monthly")) {
            long count = payload.goals().stream().filter(goal -> goal.period().equals(period)).count();
            if (count > 0) {
                height += 26 + (int) count * 62;
            }
        }
        return height;
    }

    /**
     * Repeats renderRoster's wrapping using positions relative to the panel. E.g. with w 247 and
     * three 100 px buttons: 100 fits, x becomes 106; 206 fits, x becomes 212; 312 > 247 starts a
     * second line. That gives 126 + 2 × 28 plus 58 per member. With no candidate section,
     * candidateRows stays 0.
     */
    private int rosterHeight(Layout layout) {
        int candidateRows = 0;
        if (payload.canManage() && !payload.inviteCandidates().isEmpty()) {
            int x = 0;
            int w = Math.max(1, layout.mainW - 20);
            candidateRows = 1;
            for (OpenGuildPayload.InviteCandidateEntry candidate : payload.inviteCandidates()) {
                int bw = Math.min(118, Math.max(72, field_22793.method_1727(candidate.name()) + 28));
                if (x + bw > w) {
                    x = 0;
                    candidateRows++;
                }
                x += bw + 6;
            }
        }
        return 126 + candidateRows * 28 + payload.members().size() * 58;
    }

    private String subtitle() {
        if (!payload.inGuild()) {
            return "Create or join a guild to unlock shared goals and buffs.";
        }
        return "Level " + payload.level() + " - " + NUMBERS.format(payload.totalXp()) + " total XP";
    }

    private int completedGoalCount() {
        return (int) payload.goals().stream().filter(OpenGuildPayload.GoalEntry::completed).count();
    }

    private int activeBuffCount() {
        return (int) payload.buffs().stream().filter(OpenGuildPayload.BuffEntry::active).count();
    }

    /**
     * One slot plus one for every five levels, using integer division: level 4 gives 1, level 12
     * gives 3. The outer max keeps at least 1 even for a negative level, e.g. −10 gives 1 − 2 =
     * −1, raised to 1.
     */
    private int maxEquippedBuffs() {
        return Math.max(1, 1 + payload.level() / 5);
    }

    /**
     * Shows the first active title and how many others there are, e.g. three active buffs titled
     * A, B and C give "A +2"; no active buffs gives "None".
     */
    private String equippedBuffSummary() {
        List<String> active = payload.buffs().stream()
            .filter(OpenGuildPayload.BuffEntry::active)
            .map(OpenGuildPayload.BuffEntry::title)
            .toList();
        if (active.isEmpty()) {
            return "None";
        }
        if (active.size() == 1) {
            return active.get(0);
        }
        return active.get(0) + " +" + (active.size() - 1);
    }

    /**
     * An unlocked state is checked before the selectable one, so a locked buff always shows its
     * unlock level.
     */
    private String buffStateText(OpenGuildPayload.BuffEntry buff) {
        if (!buff.unlocked()) {
            return "Unlocks at level " + buff.unlockLevel();
        }
        if (!buff.selectable()) {
            return "Passive guild bonus";
        }
        return buff.active() ? "Equipped passive buff" : "Equippable passive buff";
    }

    /**
     * Returns null when no buff has this id, which closes the buff popup on the next draw.
     */
    private OpenGuildPayload.BuffEntry buffById(String id) {
        return payload.buffs().stream().filter(buff -> buff.id().equals(id)).findFirst().orElse(null);
    }

    /**
     * The shown progress is capped at the target, so 130 of 100 reads "100 / 100".
     */
    private String progressText(OpenGuildPayload.GoalEntry goal) {
        return NUMBERS.format(Math.min(goal.progress(), goal.target())) + " / " + NUMBERS.format(goal.target());
    }

    /**
     * A goal that mentions raid anywhere gets a fixed raid item icon in place of the server's icon
     * id.
     */
    private String goalIconItemId(OpenGuildPayload.GoalEntry goal) {
        if (isRaidGoal(goal)) {
            return "cobblemonraiddens:raid_crystal_block";
        }
        return goal.iconItemId();
    }

    /**
     * Case-insensitive substring test on the id, title and description; any one match is enough.
     */
    private boolean isRaidGoal(OpenGuildPayload.GoalEntry goal) {
        return goal.id().toLowerCase(Locale.ROOT).contains("raid")
            || goal.title().toLowerCase(Locale.ROOT).contains("raid")
            || goal.description().toLowerCase(Locale.ROOT).contains("raid");
    }

    /**
     * Includes the period, so goals sharing an id across Daily, Weekly and Monthly stay distinct,
     * e.g. "Weekly|x".
     */
    private String goalKey(OpenGuildPayload.GoalEntry goal) {
        return goal.period() + "|" + goal.id();
    }

    private OpenGuildPayload.GoalEntry goalByKey(String key) {
        return payload.goals().stream().filter(goal -> goalKey(goal).equals(key)).findFirst().orElse(null);
    }

    /**
     * Only the owner may promote, never themselves, and only Members and Officers.
     */
    private boolean canPromote(OpenGuildPayload.MemberEntry member) {
        return isOwner() && !member.uuid().equals(payload.playerUuid()) && (member.role().equals("Member") || member.role().equals("Officer"));
    }

    private boolean canDemote(OpenGuildPayload.MemberEntry member) {
        return isOwner() && !member.uuid().equals(payload.playerUuid()) && member.role().equals("Officer");
    }

    private boolean canKick(OpenGuildPayload.MemberEntry member) {
        // Needs management rights, never targets yourself or the Owner, and a non-owner manager
        // can kick only Members; the Owner can also kick Officers.
        return payload.canManage() && !member.uuid().equals(payload.playerUuid()) && !member.role().equals("Owner") && (isOwner() || member.role().equals("Member"));
    }

    private boolean isOwner() {
        return payload.playerRole().equals("Owner");
    }

    /**
     * Any role other than Owner or Officer sorts last, and the sort is stable within each group.
     */
    private int roleOrder(String role) {
        return switch (role) {
            case "Owner" -> 0;
            case "Officer" -> 1;
            default -> 2;
        };
    }

    private int roleColor(String role) {
        return switch (role) {
            case "Owner" -> GOLD;
            case "Officer" -> PURPLE;
            default -> TEXT_SECONDARY;
        };
    }

    /**
     * The Enter paths skip blank input instead of sending an empty action.
     */
    private void submitCreate() {
        String name = value(guildNameBox);
        if (!name.isBlank()) {
            send("create", name, "");
        }
    }

    /**
     * The popup is closed and focus cleared before sending, as the Donate button click does.
     */
    private void submitDonation() {
        String amount = value(donationBox);
        if (!amount.isBlank()) {
            donationPopupOpen = false;
            clearInputFocus();
            send("donate", amount, "");
        }
    }

    private void submitInvite() {
        String player = value(inviteBox);
        if (!player.isBlank()) {
            send("invite", player, "");
        }
    }

    /**
     * "tab" never reaches the server: the target is parsed as a Tab name and scroll is reset, and
     * an unknown name is ignored. Other actions are sent only when the GuildActionPayload channel
     * can be sent on; otherwise they are dropped without notice.
     */
    private void send(String action, String target, String value) {
        if ("tab".equals(action)) {
            try {
                tab = Tab.valueOf(target);
                scrollOffset = 0;
            } catch (IllegalArgumentException ignored) {
            }
            return;
        }
        if (ClientPlayNetworking.canSend(GuildActionPayload.TYPE)) {
            ClientPlayNetworking.send(new GuildActionPayload(action, target, value));
        }
    }

    /**
     * Returns "" for a missing box and trims surrounding spaces, so whitespace-only input counts
     * as blank.
     */
    private String value(class_342 box) {
        return box == null ? "" : box.method_1882().trim();
    }

    /**
     * Calls a static openHub method on a hub client class looked up by name through reflection.
     * Any failure (class or method missing, or invocation error) falls back to setting the
     * client's screen to null.
     */
    private void openHub() {
        try {
            Class.forName("com.meltato.hub.client.MeltaToHubClient")
                .getMethod("openHub")
                .invoke(null);
        } catch (Exception exception) {
            class_310.method_1551().method_1507(null);
        }
    }

    /**
     * The panel is centred, at most 900×560, and keeps margins of 10 px at the sides and at least
     * 8 px vertically. E.g. a 480×270 screen in a guild gives panel 460×254 at (10, 8), statusY
     * 232, tabY 56, mainY 86, railY 56, mainH 138 and railH 168. It also gives railW 153, railX
     * 24, mainX 189 and mainW 267, with backX 326 and refreshX 390.
     */
    private Layout layout() {
        int panelW = Math.min(900, field_22789 - 20);
        int panelH = Math.min(560, field_22790 - 16);
        int x = (field_22789 - panelW) / 2;
        int y = Math.max(6, (field_22790 - panelH) / 2);
        int backW = 58;
        int refreshW = 68;
        int statusH = 22;
        int statusY = y + panelH - statusH - 8;
        int tabY = y + 48;
        int tabH = 22;
        // In a guild the main panel starts below the tab dropdown while the rail starts level with
        // it; without a guild both start 58 px below the panel top.
        int mainY = payload.inGuild() ? tabY + tabH + 8 : y + 58;
        int railY = payload.inGuild() ? tabY : mainY;
        int mainH = Math.max(60, statusY - mainY - 8);
        int railH = Math.max(60, statusY - railY - 8);
        // Narrow panels get a third of the width but at least 130, and wide ones a fixed 220. The
        // result is capped at panelW − 190, though never below 120, to leave room for the main
        // panel.
        int railW = panelW < 560 ? Math.max(130, panelW / 3) : 220;
        railW = Math.min(railW, Math.max(120, panelW - 190));
        int railX = x + 14;
        int mainX = railX + railW + 12;
        int mainW = Math.max(120, x + panelW - 14 - mainX);
        return new Layout(
            x, y, panelW, panelH,
            x + panelW - backW - refreshW - 18, y + 14, backW, 22, x + panelW - refreshW - 12, refreshW,
            tabY, tabH,
            railX, railY, railW, railH,
            mainX, mainY, mainW, mainH,
            x + 14, statusY, panelW - 28, statusH
        );
    }

    private Rect dropdownRect(Layout layout) {
        // The width is a third of the main panel, clamped to 108..164; mainW 267 gives 89, which
        // is raised to 108.
        return new Rect(layout.mainX, layout.tabY, Math.min(164, Math.max(108, layout.mainW / 3)), layout.tabH);
    }

    private Rect dropdownOptionRect(Layout layout, int index) {
        Rect dropdown = dropdownRect(layout);
        // Options start 4 px below the control and are 22 px apart, e.g. option 2 sits at tabY +
        // tabH + 48.
        return new Rect(dropdown.x + 1, dropdown.y + dropdown.h + 4 + index * 22, dropdown.w - 2, 22);
    }

    private Rect goalPopupRect() {
        // The width is the screen width minus 42, clamped to 220..390, and the height is the
        // screen height minus 38, clamped to 140..214. A 480×270 screen gives 390×214, centred.
        int popupW = Math.min(390, Math.max(220, field_22789 - 42));
        int popupH = Math.min(214, Math.max(140, field_22790 - 38));
        return new Rect((field_22789 - popupW) / 2, (field_22790 - popupH) / 2, popupW, popupH);
    }

    private Rect goalPopupCloseRect(Rect popup) {
        return popupCloseRect(popup);
    }

    private Rect donationPopupRect() {
        int popupW = Math.min(330, Math.max(220, field_22789 - 42));
        int popupH = Math.min(138, Math.max(120, field_22790 - 38));
        return new Rect((field_22789 - popupW) / 2, (field_22790 - popupH) / 2, popupW, popupH);
    }

    private Rect buffPopupRect() {
        int popupW = Math.min(390, Math.max(220, field_22789 - 42));
        int popupH = Math.min(196, Math.max(142, field_22790 - 38));
        return new Rect((field_22789 - popupW) / 2, (field_22790 - popupH) / 2, popupW, popupH);
    }

    /**
     * Shared by all three popups: 22×20, placed 32 px in from the popup's right edge and 10 px
     * down.
     */
    private Rect popupCloseRect(Rect popup) {
        return new Rect(popup.x + popup.w - 32, popup.y + 10, 22, 20);
    }

    /**
     * The order here fixes the option indexes used by both renderDropdown and the click handler;
     * ADMIN appears only when canSeeAdmin is set.
     */
    private List<Tab> visibleTabs() {
        if (payload.canSeeAdmin()) {
            return List.of(Tab.OVERVIEW, Tab.GOALS, Tab.ROSTER, Tab.BUFFS, Tab.ADMIN);
        }
        return List.of(Tab.OVERVIEW, Tab.GOALS, Tab.ROSTER, Tab.BUFFS);
    }

    /**
     * Outside a guild, only OVERVIEW is used; a player who loses admin rights is moved off ADMIN.
     */
    private void ensureValidTab() {
        if (!payload.inGuild()) {
            tab = Tab.OVERVIEW;
            return;
        }
        if (tab == Tab.ADMIN && !payload.canSeeAdmin()) {
            tab = Tab.OVERVIEW;
        }
    }

    /**
     * Clears every box's focus, forwards the click to the hit box and then forces its focus on; a
     * none rectangle never matches.
     */
    private boolean clickInput(class_342 box, Rect rect, double mouseX, double mouseY) {
        if (box != null && !rect.isNone() && contains(rect.x, rect.y, rect.w, rect.h, mouseX, mouseY)) {
            clearInputFocus();
            box.method_25402(mouseX, mouseY, 0);
            box.method_25365(true);
            return true;
        }
        return false;
    }

    private boolean anyInputFocused() {
        return (guildNameBox != null && guildNameBox.method_25370())
            || (donationBox != null && donationBox.method_25370())
            || (inviteBox != null && inviteBox.method_25370());
    }

    private void clearInputFocus() {
        if (guildNameBox != null) {
            guildNameBox.method_25365(false);
        }
        if (donationBox != null) {
            donationBox.method_25365(false);
        }
        if (inviteBox != null) {
            inviteBox.method_25365(false);
        }
    }

    /**
     * A null id is treated as "". When parsing yields null or the registry has no entry for the
     * id, a fixed fallback item is used, so a bad icon id never breaks drawing.
     */
    private static class_1792 item(String rawId) {
        class_2960 id = class_2960.method_12829(rawId == null ? "" : rawId);
        if (id == null) {
            return class_1802.field_8407;
        }
        return class_7923.field_41178.method_17966(id).orElse(class_1802.field_8407);
    }

    /**
     * When the text is too wide, it is re-cut to leave room for "..." and the dots are appended.
     * E.g. with maxWidth 60, a 90 px string is cut to about 60 minus the width of "..." before the
     * dots are added. The ellipsis is skipped when the first cut keeps three characters or fewer.
     */
    private void drawTrimmed(class_332 graphics, String text, int x, int y, int maxWidth, int color) {
        String safe = text == null ? "" : text;
        String trimmed = field_22793.method_27523(safe, Math.max(0, maxWidth));
        if (field_22793.method_1727(safe) > maxWidth && trimmed.length() > 3) {
            trimmed = field_22793.method_27523(safe, Math.max(0, maxWidth - field_22793.method_1727("..."))) + "...";
        }
        graphics.method_51433(field_22793, trimmed, x, y, color, false);
    }

    /**
     * Wraps to maxWidth and draws at most maxLines lines, adding a "..." line when there were
     * more. It returns the y below the last drawn line: 7 lines with maxLines 5 and lineHeight 12
     * draw 5 lines plus the dots and return y + 72.
     */
    private int drawWrapped(class_332 graphics, String text, int x, int y, int maxWidth, int lineHeight, int color, int maxLines) {
        List<class_5481> lines = field_22793.method_1728(class_2561.method_43470(text == null ? "" : text), Math.max(1, maxWidth));
        int count = Math.min(lines.size(), maxLines);
        for (int i = 0; i < count; i++) {
            graphics.method_51430(field_22793, lines.get(i), x, y + i * lineHeight, color, false);
        }
        if (lines.size() > maxLines && count > 0) {
            graphics.method_51433(field_22793, "...", x, y + count * lineHeight, color, false);
            count++;
        }
        return y + count * lineHeight;
    }

    /**
     * Fills the whole rectangle in the border colour, then the area 1 px inside in the fill
     * colour, which leaves a 1 px outline.
     */
    private static void fillBordered(class_332 graphics, int x, int y, int w, int h, int fill, int border) {
        graphics.method_25294(x, y, x + w, y + h, border);
        graphics.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, fill);
    }

    private static void enablePanelScissor(class_332 graphics, int x, int y, int w, int h) {
        graphics.method_44379(x + PANEL_CLIP_INSET, y + PANEL_CLIP_INSET, x + w - PANEL_CLIP_INSET, y + h - PANEL_CLIP_INSET);
    }

    /**
     * Half-open on the right and bottom: x 10 with w 5 covers 10 ≤ mouseX < 15, so adjacent
     * rectangles never both match.
     */
    private static boolean contains(int x, int y, int w, int h, double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * label is the text shown in the dropdown; name() is what "tab" buttons send as the target for
     * Tab.valueOf.
     */
    private enum Tab {
        OVERVIEW("Overview"),
        GOALS("Goals"),
        ROSTER("Roster"),
        BUFFS("Buffs"),
        ADMIN("Admin");

        final String label;

        Tab(String label) {
            this.label = label;
        }
    }

    /**
     * none() is the zero rectangle; isNone treats any non-positive width or height as absent.
     */
    private record Rect(int x, int y, int w, int h) {
        static Rect none() {
            return new Rect(0, 0, 0, 0);
        }

        boolean isNone() {
            return w <= 0 || h <= 0;
        }
    }

    /**
     * action, target and value become a GuildActionPayload unless the action is handled locally.
     * enabled is the state at draw time, and confirmKey is "" for buttons that need no
     * confirmation.
     */
    private record ActionButton(Rect rect, String action, String target, String value, boolean enabled, String confirmKey) {
    }

    /**
     * The back and refresh buttons share backY and backH; the tab dropdown uses tabY and tabH, and
     * the status bar spans the panel width minus 28.
     */
    private record Layout(
        int x, int y, int w, int h,
        int backX, int backY, int backW, int backH, int refreshX, int refreshW,
        int tabY, int tabH,
        int railX, int railY, int railW, int railH,
        int mainX, int mainY, int mainW, int mainH,
        int statusX, int statusY, int statusW, int statusH
    ) {
    }
}
