/*
 * Client-side screen where a player names a shop for staff review, and where reviewers work
 * through a queue of pending requests, all driven by server snapshots. Each snapshot enters
 * through applySnapshot, which reconciles the mode, the selection, any armed accept or deny, and
 * the post-submit modal, then calls updateButtonStates to set each widget's field_22764 and
 * field_22763. Outgoing traffic goes through ShopRequestsClient.send: while a non-blank name is in
 * the box, the tick handler keeps sending start messages, sooner after an edit. The submit button
 * sends confirm, and the review buttons send tp, accept or deny for the selected request id.
 * Layout is recomputed from the screen size on every render and input call, so drawing and
 * hit-testing always agree.
 */
package com.meltato.shoprequests.client;

import com.meltato.shoprequests.network.ShopRequestsActionPayload;
import com.meltato.shoprequests.network.ShopRequestsSnapshotPayload;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class ShopRequestsScreen extends class_437 {

    /**
     * Palette passed as int colours to every fill, border and text draw in this class, including
     * the nested StyledButton.
     */
    private static final int BACKDROP      = -16052201;
    private static final int PANEL         = -15195603;
    private static final int CARD          = -14668744;
    private static final int CARD_ALT      = -14997967;
    private static final int CARD_HOVER    = -14207420;
    private static final int CONTROL       = -15458776;
    private static final int CONTROL_HOVER = -14865865;
    private static final int CONTROL_DISABLED = -15722464;
    private static final int BORDER        = -13351854;
    private static final int BORDER_SOFT   = -14075834;
    private static final int GOLD          = -2050981;
    private static final int GOLD_DARK     = -8756430;
    private static final int GREEN         = -10038897;
    private static final int RED           = -1741969;
    private static final int TEXT_PRIMARY  = -1379606;
    private static final int TEXT_SECONDARY = -4602184;
    private static final int TEXT_MUTED    = -8483193;
    /**
     * Shared by row drawing, row hit-testing and the scroll step, so changing it moves all three
     * together.
     */
    private static final int ROW_H         = 28;
    /**
     * Height of the column-title strip at the top of the queue box; rows start below it, and
     * clicks inside it never select a row.
     */
    private static final int QUEUE_HEADER_H = 22;
    private static final int GAP           = 8;
    /**
     * In review mode a refresh is sent once this many ticks have passed without a manual refresh
     * or a sent action, since both reset the counter.
     */
    private static final int AUTO_REFRESH_TICKS = 100;

    /**
     * Replaced wholesale by applySnapshot; render and input paths dereference it without null
     * checks, so callers must supply a payload.
     */
    private ShopRequestsSnapshotPayload snapshot;
    private Mode mode = Mode.PLAYER;
    /**
     * Set once the user clicks either tab, and cleared only when review rights are lost; while
     * false, applySnapshot may switch the mode on its own.
     */
    private boolean modeChosen;
    private class_342 shopNameBox;
    private class_4185 requestTabButton;
    private class_4185 reviewTabButton;
    private class_4185 submitButton;
    private class_4185 refreshButton;
    private class_4185 teleportButton;
    private class_4185 acceptButton;
    private class_4185 denyButton;
    private class_4185 confirmationOkButton;
    /**
     * Id of the highlighted queue entry, resolved against the current snapshot by selectedRequest;
     * set to 0 when the queue is empty.
     */
    private int selectedRequestId;
    /**
     * Pixel offset of the queue rows, clamped to maxScroll on every render so a shrinking queue
     * cannot leave it out of range.
     */
    private int scrollOffset;
    private int refreshTicks;
    /**
     * First half of the two-click confirm: the request id and action of the last single accept or
     * deny click. 0 and "" mean nothing is armed.
     */
    private int armedRequestId;
    /**
     * Counts ticks since the last start message or name edit; syncPreview compares it with a 6- or
     * 20-tick delay.
     */
    private int previewSyncTicks;
    /**
     * True from the submit click until a snapshot reports either an error or a success message;
     * while true, syncPreview sends nothing.
     */
    private boolean submittedRequest;
    private boolean showSubmitConfirmation;
    private String submitConfirmationText = "";
    /**
     * Name most recently sent with a start message, used by syncPreview to choose the short or
     * long delay.
     */
    private String lastPreviewName = "";
    private String armedAction = "";

    /**
     * Only stores the payload; applySnapshot runs later from method_25426, once the widgets it
     * configures exist.
     */
    public ShopRequestsScreen(ShopRequestsSnapshotPayload snapshot) {
        super(class_2561.method_43471("gui.shoprequestwaystones.title"));
        this.snapshot = snapshot;
    }

    /**
     * The order of steps matters: the submit outcome is settled first, then the mode, then the
     * selection, then the armed action, and button states last, once every field they read is
     * final. Example: a reviewer who has not clicked a tab receives a snapshot with three pending
     * requests, so the mode becomes REVIEW and the first request is selected.
     */
    public void applySnapshot(ShopRequestsSnapshotPayload snapshot) {
        this.snapshot = snapshot;
        // An error ends the wait for a submit reply, so a later unrelated status message cannot
        // open the success modal.
        if (snapshot.statusError()) {
            this.submittedRequest = false;
        } else if (this.submittedRequest && snapshot.pendingConfirmation() == null
                && !snapshot.statusMessage().isBlank()) {
            // A submit counts as accepted when the server reports no pending confirmation together
            // with a non-blank message; that message becomes the modal text and the name box is
            // emptied.
            this.submittedRequest = false;
            this.showSubmitConfirmation = true;
            this.submitConfirmationText = snapshot.statusMessage();
            this.clearRequestForm();
        }
        // Losing review rights forces player mode and re-enables automatic switching, because the
        // review tab is no longer shown to switch back with.
        if (!snapshot.canReview() && this.mode == Mode.REVIEW) {
            this.mode = Mode.PLAYER;
            this.modeChosen = false;
        }
        // Automatic switching happens only before the user picks a tab: an unchosen reviewer goes
        // to the queue while it has entries and back to the form once it empties.
        if (!this.modeChosen && snapshot.canReview() && !snapshot.pendingRequests().isEmpty()) {
            this.mode = Mode.REVIEW;
        }
        if (!this.modeChosen && snapshot.canReview() && snapshot.pendingRequests().isEmpty()
                && this.mode == Mode.REVIEW) {
            this.mode = Mode.PLAYER;
        }
        // A selection is kept as long as its id is still in the queue; otherwise it moves to the
        // first entry, or to 0 when the queue is empty.
        if (this.selectedRequest() == null) {
            this.selectedRequestId = snapshot.pendingRequests().isEmpty() ? 0 : snapshot.pendingRequests().getFirst().id();
        }
        // Disarms when the armed request is gone or no longer selected, so a second click can
        // never confirm against a different request.
        if (this.selectedRequest() == null || this.selectedRequestId != this.armedRequestId) {
            this.clearArmedAction();
        }
        this.updateButtonStates();
    }

    @Override
    protected void method_25426() {
        // Keeps typed text when the widgets are rebuilt; on the first build, the box is seeded
        // from the pending confirmation's shop name, or left empty.
        String currentName = this.shopNameBox == null
                ? this.snapshot.pendingConfirmation() == null ? "" : this.snapshot.pendingConfirmation().shopName()
                : this.shopNameBox.method_1882();
        Layout layout = this.layout();
        int fieldX = this.nameFieldX(layout);
        int fieldY = this.nameFieldY(layout);
        int fieldW = this.nameFieldW(layout);
        // The box sits 6 px inside the 22 px frame drawn by drawNameFieldFrame, and is at least 32
        // px wide; for example, a field width of 300 gives a 288 px box.
        this.shopNameBox = new class_342(this.field_22793, fieldX + 6, fieldY + 6, Math.max(32, fieldW - 12), 12,
                class_2561.method_43471("gui.shoprequestwaystones.shop_name"));
        this.shopNameBox.method_1858(false);
        this.shopNameBox.method_1868(TEXT_PRIMARY);
        this.shopNameBox.method_1860(TEXT_MUTED);
        // Keep this 128 in step with the "/128" suffix that drawCharCounter prints.
        this.shopNameBox.method_1880(128);
        this.shopNameBox.method_1852(currentName);
        this.method_37063(this.shopNameBox);

        // Switching to the request tab also disarms any accept or deny; switching to review leaves
        // the armed state as it is.
        this.requestTabButton = this.method_37063(this.styledButton(layout.contentX, layout.tabY, 104, 20,
                class_2561.method_43471("gui.shoprequestwaystones.tab.request"), button -> {
                    this.mode = Mode.PLAYER;
                    this.modeChosen = true;
                    this.clearArmedAction();
                    this.updateButtonStates();
                },
                ButtonStyle.SECONDARY));
        this.reviewTabButton = this.method_37063(this.styledButton(layout.contentX + 110, layout.tabY, 132, 20,
                this.reviewTabText(), button -> {
                    this.mode = Mode.REVIEW;
                    this.modeChosen = true;
                    this.updateButtonStates();
                },
                ButtonStyle.SECONDARY));

        // Sets submittedRequest before sending, so applySnapshot can recognise the reply that
        // answers this confirm.
        this.submitButton = this.method_37063(this.styledButton(layout.x + (layout.w - 140) / 2, layout.y + layout.h - 30, 140, 20,
                class_2561.method_43471("gui.shoprequestwaystones.submit_to_staff"), button -> {
                    this.clearArmedAction();
                    this.submittedRequest = true;
                    ShopRequestsClient.send(ShopRequestsActionPayload.confirm(this.shopNameBox.method_1882()));
                },
                ButtonStyle.PRIMARY));

        // Resetting the counter pushes the next automatic refresh a full interval past this manual
        // one.
        this.refreshButton = this.method_37063(this.styledButton(layout.x + layout.w - 188, layout.y + layout.h - 30, 86, 20,
                class_2561.method_43471("gui.shoprequestwaystones.refresh"), button -> {
                    this.refreshTicks = 0;
                    ShopRequestsClient.send(ShopRequestsActionPayload.refresh());
                },
                ButtonStyle.SECONDARY));
        // Footer buttons are anchored to the right edge: refresh spans w-188 to w-102 and close
        // starts at w-96, which leaves a 6 px gap.
        this.method_37063(this.styledButton(layout.x + layout.w - 96, layout.y + layout.h - 30, 78, 20,
                class_2561.method_43471("gui.shoprequestwaystones.close"), button -> this.method_25419(),
                ButtonStyle.SECONDARY));

        // Sends tp and closes at once, without waiting for a reply snapshot.
        this.teleportButton = this.method_37063(this.styledButton(layout.actionX, layout.actionY, layout.actionW, 20,
                class_2561.method_43471("gui.shoprequestwaystones.teleport"), button -> {
                    this.clearArmedAction();
                    this.sendSelected("tp");
                    this.method_25419();
                },
                ButtonStyle.PRIMARY));
        // Action buttons step by actionW plus GAP, which is 80 px: teleport at actionX, accept at
        // actionX+80 and deny at actionX+160. renderStatusBanner assumes this three-slot row.
        this.acceptButton = this.method_37063(this.styledButton(layout.actionX + layout.actionW + GAP, layout.actionY, layout.actionW, 20,
                class_2561.method_43471("gui.shoprequestwaystones.accept"), button -> this.confirmOrSend("accept"),
                ButtonStyle.PRIMARY));
        this.denyButton = this.method_37063(this.styledButton(layout.actionX + (layout.actionW + GAP) * 2, layout.actionY, layout.actionW, 20,
                class_2561.method_43471("gui.shoprequestwaystones.deny"), button -> this.confirmOrSend("deny"),
                ButtonStyle.DANGER));

        // The y value, modalY plus 56, must match the 86 px modal height used in
        // renderSubmitConfirmation, or the OK button will fall outside the box.
        this.confirmationOkButton = this.method_37063(this.styledButton(layout.x + (layout.w - 78) / 2,
                layout.y + (layout.h - 86) / 2 + 56, 78, 20,
                class_2561.method_43471("gui.shoprequestwaystones.ok"), button -> {
                    this.showSubmitConfirmation = false;
                    this.submitConfirmationText = "";
                    this.updateButtonStates();
                },
                ButtonStyle.PRIMARY));
        // Runs after every widget exists, so the mode, selection and field_22764 / field_22763
        // values apply to the new widgets.
        this.applySnapshot(this.snapshot);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        if (this.mode == Mode.REVIEW && this.snapshot.canReview()) {
            this.refreshTicks++;
            if (this.refreshTicks >= AUTO_REFRESH_TICKS) {
                this.refreshTicks = 0;
                ShopRequestsClient.send(ShopRequestsActionPayload.refresh());
            }
        } else {
            this.refreshTicks = 0;
            this.syncPreview();
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, BACKDROP);
        Layout layout = this.layout();
        // Clamped here because a new snapshot may have shortened the queue since the last scroll.
        this.scrollOffset = class_3532.method_15340(this.scrollOffset, 0, this.maxScroll(layout));
        this.fillBordered(context, layout.x, layout.y, layout.w, layout.h, PANEL, BORDER);
        this.drawHeader(context, layout);
        // Draw order: panel, then the mode's cards, the error banner and the modal dimming, and
        // finally super, which draws the widgets on top so the OK button shows above the dimming.
        if (this.mode == Mode.REVIEW && this.snapshot.canReview()) {
            this.renderReview(context, layout, mouseX, mouseY);
        } else {
            this.renderPlayer(context, layout);
        }
        this.renderStatusBanner(context, layout);
        this.renderSubmitConfirmation(context, layout);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    // The panel draws its own backdrop in method_25394.
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (this.showSubmitConfirmation) {
            if (this.confirmationOkButton != null) {
                this.confirmationOkButton.method_25402(mouseX, mouseY, button);
            }
            return true;
        }
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        if (button == 0 && this.mode == Mode.REVIEW && this.snapshot.canReview()) {
            Layout layout = this.layout();
            int rowY = layout.queueY + QUEUE_HEADER_H - this.scrollOffset;
            for (ShopRequestsSnapshotPayload.RequestPayload request : this.snapshot.pendingRequests()) {
                // A row must contain the click and so must the visible area below the header. With
                // scrollOffset 28, row 0 spans queueY-6 to queueY+22, so a click at queueY+10 lies
                // in that row but under the header and selects nothing.
                if (this.contains(layout.queueX, rowY, layout.queueW, ROW_H, mouseX, mouseY)
                        && this.contains(layout.queueX, layout.queueY + QUEUE_HEADER_H, layout.queueW,
                        layout.queueH - QUEUE_HEADER_H, mouseX, mouseY)) {
                    this.selectedRequestId = request.id();
                    this.clearArmedAction();
                    this.updateButtonStates();
                    return true;
                }
                rowY += ROW_H;
            }
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        Layout layout = this.layout();
        if (this.mode == Mode.REVIEW && this.contains(layout.queueX, layout.queueY, layout.queueW, layout.queueH, mouseX, mouseY)) {
            this.scrollOffset = class_3532.method_15340(this.scrollOffset - (int) Math.signum(verticalAmount) * ROW_H, 0, this.maxScroll(layout));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        boolean handled = super.method_25400(chr, modifiers);
        this.updateButtonStates();
        if (handled) {
            this.markPreviewDirty();
        }
        return handled;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        boolean handled = super.method_25404(keyCode, scanCode, modifiers);
        if (handled) {
            this.markPreviewDirty();
        }
        this.updateButtonStates();
        return handled;
    }

    private void drawHeader(class_332 context, Layout layout) {
        context.method_51427(this.shopIcon(), layout.x + 17, layout.y + 15);
        context.method_51439(this.field_22793, class_2561.method_43471("gui.shoprequestwaystones.title"),
                layout.x + 40, layout.y + 15, TEXT_PRIMARY, false);
        context.method_51439(this.field_22793, class_2561.method_43471("gui.shoprequestwaystones.subtitle"),
                layout.x + 40, layout.y + 30, TEXT_SECONDARY, false);
    }

    /**
     * The form and preview cards are each bracketed by method_44379 on the card's inner rectangle
     * and method_44380. The preview border turns GOLD once the server holds a pending
     * confirmation.
     */
    private void renderPlayer(class_332 context, Layout layout) {
        ShopRequestsSnapshotPayload.PendingPayload pending = this.snapshot.pendingConfirmation();
        int previewX = this.previewBoxX(layout);
        int previewY = this.previewBoxY(layout);
        int previewW = this.previewBoxW(layout);
        int previewH = this.previewBoxH(layout);
        this.fillBordered(context, layout.formX, layout.formY, layout.formW, layout.formH, CARD, BORDER);
        context.method_44379(layout.formX + 1, layout.formY + 1, layout.formX + layout.formW - 1, layout.formY + layout.formH - 1);
        this.renderRequestForm(context, layout);
        context.method_44380();
        this.fillBordered(context, previewX, previewY, previewW, previewH, CARD,
                pending == null ? BORDER_SOFT : GOLD);
        context.method_44379(previewX + 1, previewY + 1, previewX + previewW - 1, previewY + previewH - 1);
        this.renderRequestPreview(context, layout, pending, previewX, previewY, previewW);
        context.method_44380();
    }

    private void renderRequestForm(class_332 context, Layout layout) {
        int fieldX = this.nameFieldX(layout);
        int fieldY = this.nameFieldY(layout);
        int fieldW = this.nameFieldW(layout);
        this.drawSectionTitle(context, class_2561.method_43471("gui.shoprequestwaystones.player.heading"), layout.formX + 12, layout.formY + 12);
        context.method_51439(this.field_22793, class_2561.method_43471("gui.shoprequestwaystones.shop_name"),
                fieldX, layout.formY + 38, TEXT_SECONDARY, false);
        this.drawCharCounter(context, fieldX, layout.formY + 38, fieldW);
        // Only the frame is drawn here; the text box itself is drawn later by super and lands on
        // top of it.
        this.drawNameFieldFrame(context, layout);
    }

    /**
     * The shop row shows the name typed now, not the pending payload's name; the location rows
     * appear only when a pending confirmation exists, spaced 16 px apart.
     */
    private void renderRequestPreview(class_332 context, Layout layout, ShopRequestsSnapshotPayload.PendingPayload pending, int x, int y, int w) {
        this.drawSectionTitle(context, class_2561.method_43471("gui.shoprequestwaystones.preview.heading"), x + 12, y + 12);
        if (pending != null) {
            this.drawChip(context, x + w - 70, y + 10, 58,
                    class_2561.method_43471("gui.shoprequestwaystones.preview.chip"), GOLD);
        }
        String shopName = this.currentShopName();
        this.drawKeyValue(context, class_2561.method_43471("gui.shoprequestwaystones.preview.shop"),
                shopName.isBlank() ? "-" : shopName, x + 12, y + 36, w - 24);
        if (pending == null) {
            context.method_51439(this.field_22793, class_2561.method_43471("gui.shoprequestwaystones.preview.awaiting"), x + 12, y + 56, TEXT_MUTED, false);
            return;
        }
        this.drawKeyValue(context, class_2561.method_43471("gui.shoprequestwaystones.block"), this.blockLocation(pending.blockX(), pending.blockY(), pending.blockZ()), x + 12, y + 56, w - 24);
        this.drawKeyValue(context, class_2561.method_43471("gui.shoprequestwaystones.dimension"), pending.dimension(), x + 12, y + 72, w - 24);
        this.drawKeyValue(context, class_2561.method_43471("gui.shoprequestwaystones.position"), this.exactLocation(pending.x(), pending.y(), pending.z()), x + 12, y + 88, w - 24);
    }

    private void renderReview(class_332 context, Layout layout, int mouseX, int mouseY) {
        this.drawSectionTitle(context, class_2561.method_43471("gui.shoprequestwaystones.queue.heading"), layout.queueX, layout.queueTitleY);
        this.drawChip(context, layout.queueX + layout.queueW - 70, layout.queueTitleY - 2, 70,
                class_2561.method_43469("gui.shoprequestwaystones.queue.count", this.snapshot.pendingRequests().size()), GOLD);
        // Queue box background; the row fills drawn over it cover the row area.
        this.fillBordered(context, layout.queueX, layout.queueY, layout.queueW, layout.queueH, 1712857130, BORDER_SOFT);
        this.renderQueueRows(context, layout, mouseX, mouseY);
    }

    private void renderQueueEmpty(class_332 context, Layout layout) {
        int y = layout.queueY + QUEUE_HEADER_H + 18;
        context.method_51439(this.field_22793, class_2561.method_43471("gui.shoprequestwaystones.queue.empty"),
                layout.queueX + 12, y, TEXT_PRIMARY, false);
    }

    /**
     * Column titles are always drawn, even for an empty queue. Row y is rowAreaY + index*ROW_H -
     * scrollOffset; with scrollOffset 28, row 2 starts at rowAreaY+28. Rows alternate CARD_ALT and
     * CARD, switch to CARD_HOVER when hovered or selected, and carry a 3 px left stripe that is
     * GOLD for the selection.
     */
    private void renderQueueRows(class_332 context, Layout layout, int mouseX, int mouseY) {
        ReviewColumns cols = this.reviewColumns(layout);
        context.method_25294(layout.queueX + 1, layout.queueY + 1, layout.queueX + layout.queueW - 1, layout.queueY + QUEUE_HEADER_H, CARD);
        context.method_25294(layout.queueX + 1, layout.queueY + QUEUE_HEADER_H - 1, layout.queueX + layout.queueW - 1, layout.queueY + QUEUE_HEADER_H, BORDER);
        context.method_51439(this.field_22793, class_2561.method_43471("gui.shoprequestwaystones.queue.column.id"),
                cols.idX, layout.queueY + 7, TEXT_SECONDARY, false);
        context.method_51439(this.field_22793, class_2561.method_43471("gui.shoprequestwaystones.queue.column.player"),
                cols.playerX, layout.queueY + 7, TEXT_SECONDARY, false);
        context.method_51439(this.field_22793, class_2561.method_43471("gui.shoprequestwaystones.queue.column.shop"),
                cols.shopX, layout.queueY + 7, TEXT_SECONDARY, false);
        context.method_51439(this.field_22793, class_2561.method_43471("gui.shoprequestwaystones.queue.column.coords"),
                cols.coordsX, layout.queueY + 7, TEXT_SECONDARY, false);

        if (this.snapshot.pendingRequests().isEmpty()) {
            this.renderQueueEmpty(context, layout);
            return;
        }
        int rowAreaY = layout.queueY + QUEUE_HEADER_H;
        context.method_44379(layout.queueX, rowAreaY, layout.queueX + layout.queueW, layout.queueY + layout.queueH);
        for (int index = 0; index < this.snapshot.pendingRequests().size(); index++) {
            ShopRequestsSnapshotPayload.RequestPayload request = this.snapshot.pendingRequests().get(index);
            int y = rowAreaY + index * ROW_H - this.scrollOffset;
            boolean selected = request.id() == this.selectedRequestId;
            boolean hovered = this.contains(layout.queueX, y, layout.queueW, ROW_H, mouseX, mouseY);
            int rowFill = hovered || selected ? CARD_HOVER : (index % 2 == 0 ? CARD_ALT : CARD);
            context.method_25294(layout.queueX + 1, y, layout.queueX + layout.queueW - 1, y + ROW_H, rowFill);
            context.method_25294(layout.queueX + 1, y, layout.queueX + 4, y + ROW_H, selected ? GOLD : BORDER_SOFT);
            context.method_51433(this.field_22793, "#" + request.id(), cols.idX, y + 10, selected ? GOLD : TEXT_PRIMARY, false);
            this.drawTrimmed(context, request.requesterName(), cols.playerX, y + 10, cols.playerW, TEXT_PRIMARY);
            this.drawTrimmed(context, request.shopName(), cols.shopX, y + 10, cols.shopW, TEXT_PRIMARY);
            this.drawTrimmed(context, this.blockLocation(request.blockX(), request.blockY(), request.blockZ()), cols.coordsX, y + 10, cols.coordsW, TEXT_SECONDARY);
        }
        context.method_44380();
    }

    private void renderStatusBanner(class_332 context, Layout layout) {
        // Only error messages get a banner; success messages reach the user through the submit
        // modal instead.
        if (this.snapshot.statusMessage().isBlank() || !this.snapshot.statusError()) {
            return;
        }
        int bannerX = layout.x + 16;
        int bannerY = layout.y + layout.h - 31;
        int bannerW;
        if (this.mode == Mode.REVIEW && this.snapshot.canReview()) {
            // In review mode the banner sits between the deny button and the refresh button.
            bannerX = layout.actionX + (layout.actionW + GAP) * 3;
            bannerW = Math.max(80, layout.x + layout.w - 188 - GAP - bannerX);
        } else {
            // In player mode the banner fills the space from x+16 to 8 px before the centred
            // submit button; with layout.x 0 and w 710, submitX is 285 and the banner is 261 wide.
            int submitX = layout.x + (layout.w - 140) / 2;
            bannerW = Math.max(80, submitX - bannerX - GAP);
        }
        int color = this.snapshot.statusError() ? RED : GREEN;
        this.fillBordered(context, bannerX, bannerY, bannerW, 18, -871294944, color);
        context.method_51433(this.field_22793,
                this.trim(this.snapshot.statusMessage(), bannerW - 16),
                bannerX + 8, bannerY + 5, color, false);
    }

    private void renderSubmitConfirmation(class_332 context, Layout layout) {
        if (!this.showSubmitConfirmation) {
            return;
        }
        // The modal is up to 260 px wide and keeps at least 24 px clear on each side; a 260 px
        // panel gives a 212 px modal. The message is trimmed to a single line.
        int modalW = Math.min(260, layout.w - 48);
        int modalH = 86;
        int modalX = layout.x + (layout.w - modalW) / 2;
        int modalY = layout.y + (layout.h - modalH) / 2;
        context.method_25294(layout.x + 1, layout.y + 1, layout.x + layout.w - 1, layout.y + layout.h - 1, 0xAA000000);
        this.fillBordered(context, modalX, modalY, modalW, modalH, CARD, GOLD);
        context.method_51439(this.field_22793, class_2561.method_43471("gui.shoprequestwaystones.submit_confirm_title"),
                modalX + 12, modalY + 12, GOLD, false);
        context.method_51433(this.field_22793, this.trim(this.submitConfirmationText, modalW - 24),
                modalX + 12, modalY + 31, TEXT_PRIMARY, false);
    }

    /**
     * The first click on accept or deny only arms it; the same action on the same request a second
     * time sends it. Example: accept on #5 arms accept; deny then re-arms deny on #5; another deny
     * sends "deny" for 5 and disarms.
     */
    private void confirmOrSend(String action) {
        ShopRequestsSnapshotPayload.RequestPayload selected = this.selectedRequest();
        if (selected == null) {
            return;
        }
        if (this.armedRequestId == selected.id() && this.armedAction.equals(action)) {
            this.clearArmedAction();
            this.sendSelected(action);
            return;
        }
        this.armedRequestId = selected.id();
        this.armedAction = action;
        this.updateButtonStates();
    }

    /**
     * Does nothing if the selection has left the queue; a sent action also restarts the
     * auto-refresh countdown.
     */
    private void sendSelected(String action) {
        ShopRequestsSnapshotPayload.RequestPayload selected = this.selectedRequest();
        if (selected != null) {
            this.refreshTicks = 0;
            ShopRequestsClient.send(ShopRequestsActionPayload.action(action, selected.id()));
        }
    }

    /**
     * Skipped in review mode, before the widgets exist, and while a submit reply is awaited. A
     * blank name resets the state, so the next name counts as new.
     */
    private void syncPreview() {
        if (this.mode == Mode.REVIEW || this.shopNameBox == null || this.submittedRequest) {
            this.previewSyncTicks = 0;
            return;
        }
        String shopName = this.currentShopName();
        if (shopName.isBlank()) {
            this.previewSyncTicks = 0;
            this.lastPreviewName = "";
            return;
        }
        ShopRequestsSnapshotPayload.PendingPayload pending = this.snapshot.pendingConfirmation();
        // Fast path when the name differs from the last one sent, or the server has no pending
        // confirmation with this exact name. Typing "Bakery" resets the counter on each keystroke,
        // so start goes out 6 ticks after the last key; once the server echoes "Bakery", it is
        // resent every 20 ticks.
        boolean nameChanged = !shopName.equals(this.lastPreviewName)
                || pending == null
                || !shopName.equals(pending.shopName());
        int syncDelay = nameChanged ? 6 : 20;
        this.previewSyncTicks++;
        if (this.previewSyncTicks < syncDelay) {
            return;
        }
        this.previewSyncTicks = 0;
        this.lastPreviewName = shopName;
        ShopRequestsClient.send(ShopRequestsActionPayload.start(shopName));
    }

    /**
     * Any edit abandons a pending submit reply and closes the modal, so the next snapshot cannot
     * be taken as the answer to an older confirm.
     */
    private void markPreviewDirty() {
        this.submittedRequest = false;
        this.showSubmitConfirmation = false;
        this.submitConfirmationText = "";
        this.previewSyncTicks = 0;
    }

    /**
     * Called after an accepted submit; clearing lastPreviewName makes the next name count as
     * changed.
     */
    private void clearRequestForm() {
        if (this.shopNameBox != null) {
            this.shopNameBox.method_1852("");
        }
        this.lastPreviewName = "";
        this.previewSyncTicks = 0;
    }

    /**
     * Each widget's field_22764 follows the current mode, and its field_22763 is also false while
     * the modal is open. The tab for the current mode gets field_22763 false, and both tabs have
     * field_22764 only for reviewers. Submit needs a pending preview and a non-blank name. Accept
     * and deny switch to their armed labels while armed.
     */
    private void updateButtonStates() {
        boolean review = this.mode == Mode.REVIEW && this.snapshot.canReview();
        boolean pendingPreview = this.snapshot.pendingConfirmation() != null;
        boolean hasSelected = this.selectedRequest() != null;
        boolean namePresent = this.shopNameBox != null && !this.shopNameBox.method_1882().trim().isBlank();
        boolean modal = this.showSubmitConfirmation;

        if (this.requestTabButton != null) {
            this.requestTabButton.field_22764 = this.snapshot.canReview();
            this.requestTabButton.field_22763 = !modal && this.mode != Mode.PLAYER;
        }
        if (this.reviewTabButton != null) {
            this.reviewTabButton.field_22764 = this.snapshot.canReview();
            this.reviewTabButton.field_22763 = !modal && this.snapshot.canReview() && this.mode != Mode.REVIEW;
            this.reviewTabButton.method_25355(this.reviewTabText());
        }
        if (this.shopNameBox != null) {
            this.shopNameBox.field_22764 = !review;
            this.shopNameBox.field_22763 = !modal && !review;
        }
        if (this.submitButton != null) {
            this.submitButton.field_22764 = !review;
            this.submitButton.field_22763 = !modal && pendingPreview && namePresent;
        }
        if (this.refreshButton != null) {
            this.refreshButton.field_22764 = review;
            this.refreshButton.field_22763 = !modal;
        }
        if (this.teleportButton != null) {
            this.teleportButton.field_22764 = review;
            this.teleportButton.field_22763 = !modal && hasSelected;
        }
        if (this.acceptButton != null) {
            this.acceptButton.field_22764 = review;
            this.acceptButton.field_22763 = !modal && hasSelected;
            this.acceptButton.method_25355(this.armedAction.equals("accept")
                    ? class_2561.method_43471("gui.shoprequestwaystones.accept_armed")
                    : class_2561.method_43471("gui.shoprequestwaystones.accept"));
        }
        if (this.denyButton != null) {
            this.denyButton.field_22764 = review;
            this.denyButton.field_22763 = !modal && hasSelected;
            this.denyButton.method_25355(this.armedAction.equals("deny")
                    ? class_2561.method_43471("gui.shoprequestwaystones.deny_armed")
                    : class_2561.method_43471("gui.shoprequestwaystones.deny"));
        }
        if (this.confirmationOkButton != null) {
            this.confirmationOkButton.field_22764 = modal;
            this.confirmationOkButton.field_22763 = modal;
        }
    }

    /**
     * Linear search of the current queue; returns null when no entry carries selectedRequestId,
     * which callers use as the no-selection case.
     */
    private ShopRequestsSnapshotPayload.RequestPayload selectedRequest() {
        return this.snapshot.pendingRequests().stream()
                .filter(request -> request.id() == this.selectedRequestId)
                .findFirst()
                .orElse(null);
    }

    /**
     * Rebuilt in updateButtonStates, so the count on the tab follows each snapshot.
     */
    private class_2561 reviewTabText() {
        return class_2561.method_43469("gui.shoprequestwaystones.tab.review", this.snapshot.pendingRequests().size());
    }

    private void clearArmedAction() {
        this.armedRequestId = 0;
        this.armedAction = "";
    }

    /**
     * Example: 10 requests with queueH 200 give 280 px of rows in a 178 px viewport, so the offset
     * ranges from 0 to 102. That is not a multiple of ROW_H, so the last wheel step is cut short
     * by the clamp.
     */
    private int maxScroll(Layout layout) {
        if (this.mode != Mode.REVIEW) {
            return 0;
        }
        int contentH = this.snapshot.pendingRequests().size() * ROW_H;
        int viewportH = Math.max(0, layout.queueH - QUEUE_HEADER_H);
        return Math.max(0, contentH - viewportH);
    }

    /**
     * The panel is clamped to 260–710 px wide and 180–366 px high and centred. The form stacks
     * above the preview when the content is under 420 px wide: a 480 px screen gives panelW 456
     * and contentW 424, so the cards sit side by side with formW 208, while a 400 px screen gives
     * contentW 344 and stacks them. The queue starts 18 px below the content top to leave room for
     * its title.
     */
    private Layout layout() {
        int panelW = Math.max(260, Math.min(710, this.field_22789 - 24));
        int panelH = Math.max(180, Math.min(366, this.field_22790 - 24));
        int x = (this.field_22789 - panelW) / 2;
        int y = (this.field_22790 - panelH) / 2;
        int contentX = x + 16;
        int contentY = y + 72;
        int contentW = panelW - 32;
        int footerY = y + panelH - 38;
        int contentH = Math.max(80, footerY - contentY - GAP);
        int tabY = y + 48;
        boolean playerStacked = contentW < 420;
        int formW = playerStacked ? contentW : Math.max(150, (contentW - GAP) / 2);
        int formH = playerStacked ? Math.max(70, (contentH - GAP) / 2) : contentH;
        int queueY = contentY + 18;
        int queueH = Math.max(80, contentH - 18);
        int actionW = 72;
        return new Layout(x, y, panelW, panelH, contentX, contentY, contentW, contentH, tabY,
                contentX, contentY, formW, formH,
                contentX, queueY, contentW, queueH, contentY,
                contentX, queueY, contentW, queueH, contentY,
                contentX, y + panelH - 30, actionW);
    }

    private void drawSectionTitle(class_332 context, class_2561 title, int x, int y) {
        context.method_51439(this.field_22793, title, x, y, GOLD, false);
    }

    private void drawCharCounter(class_332 context, int x, int y, int w) {
        // Counts the untrimmed text length, so leading and trailing spaces count toward the shown
        // total.
        String counter = (this.shopNameBox == null ? 0 : this.shopNameBox.method_1882().length()) + "/128";
        context.method_51433(this.field_22793, counter, x + w - this.field_22793.method_1727(counter), y, TEXT_MUTED, false);
    }

    /**
     * The value gets only the width left after the label and is trimmed with an ellipsis when it
     * does not fit.
     */
    private void drawKeyValue(class_332 context, class_2561 label, String value, int x, int y, int maxWidth) {
        String labelText = label.getString() + ": ";
        context.method_51433(this.field_22793, labelText, x, y, TEXT_MUTED, false);
        context.method_51433(this.field_22793, this.trim(value, maxWidth - this.field_22793.method_1727(labelText)),
                x + this.field_22793.method_1727(labelText), y, TEXT_SECONDARY, false);
    }

    private void drawChip(class_332 context, int x, int y, int w, class_2561 text, int color) {
        this.fillBordered(context, x, y, w, 14, -1441720288, color);
        context.method_51433(this.field_22793, this.trim(text.getString(), w - 8), x + 4, y + 3, color, false);
    }

    /**
     * Paints the whole rectangle in the border colour, then the fill 1 px inside it, which leaves
     * a 1 px outline.
     */
    private void fillBordered(class_332 context, int x, int y, int w, int h, int fill, int border) {
        context.method_25294(x, y, x + w, y + h, border);
        context.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, fill);
    }

    private class_4185 styledButton(int x, int y, int w, int h, class_2561 message, class_4185.class_4241 onPress, ButtonStyle style) {
        return new StyledButton(x, y, w, h, message, onPress, style);
    }

    /**
     * Shared by method_25426, which places the box, and drawNameFieldFrame, which draws the frame,
     * so the two stay aligned.
     */
    private int nameFieldX(Layout layout) {
        return layout.formX + 12;
    }

    private int nameFieldY(Layout layout) {
        return layout.formY + 58;
    }

    private int nameFieldW(Layout layout) {
        return Math.max(48, layout.formW - 24);
    }

    private void drawNameFieldFrame(class_332 context, Layout layout) {
        // The frame turns GOLD while shopNameBox.method_25370() is true.
        int border = this.shopNameBox != null && this.shopNameBox.method_25370() ? GOLD : BORDER_SOFT;
        this.fillBordered(context, this.nameFieldX(layout), this.nameFieldY(layout), this.nameFieldW(layout), 22, CONTROL, border);
    }

    private String currentShopName() {
        return this.shopNameBox == null ? "" : this.shopNameBox.method_1882().trim();
    }

    /**
     * True exactly when layout chose the stacked form, since formW equals contentW only then; side
     * by side, formW is at most about half of a width of at least 420.
     */
    private boolean playerPreviewStacked(Layout layout) {
        return layout.formW >= layout.contentW;
    }

    /**
     * Side by side, the preview starts GAP past the form and takes the rest of the width, at least
     * 96; with contentW 424 and formW 208, it starts at contentX+216 and is 208 wide. Stacked, it
     * sits below the form at full width.
     */
    private int previewBoxX(Layout layout) {
        return this.playerPreviewStacked(layout) ? layout.contentX : layout.formX + layout.formW + GAP;
    }

    private int previewBoxY(Layout layout) {
        return this.playerPreviewStacked(layout) ? layout.formY + layout.formH + GAP : layout.formY;
    }

    private int previewBoxW(Layout layout) {
        return this.playerPreviewStacked(layout)
                ? layout.contentW
                : Math.max(96, layout.contentX + layout.contentW - this.previewBoxX(layout));
    }

    private int previewBoxH(Layout layout) {
        return this.playerPreviewStacked(layout)
                ? Math.max(70, layout.contentH - layout.formH - GAP)
                : layout.formH;
    }

    /**
     * Example with queueW 678: available is 658, idW is 44, coordsW 114, playerW 130, and shop
     * takes the rest minus three 8 px gaps, 658-44-130-114-24 = 346. The columns then start at
     * x+52, x+190 and x+544.
     */
    private ReviewColumns reviewColumns(Layout layout) {
        int x = layout.queueX + 10;
        int available = layout.queueW - 20;
        int idW = Math.min(44, Math.max(34, available / 8));
        int coordsW = Math.min(114, Math.max(76, available / 4));
        int playerW = Math.min(130, Math.max(76, available / 4));
        int shopW = Math.max(70, available - idW - playerW - coordsW - 24);
        int playerX = x + idW + GAP;
        int shopX = playerX + playerW + GAP;
        int coordsX = shopX + shopW + GAP;
        return new ReviewColumns(x, idW, playerX, playerW, shopX, shopW, coordsX, coordsW);
    }

    private void drawTrimmed(class_332 context, String text, int x, int y, int w, int color) {
        context.method_51433(this.field_22793, this.trim(text, w), x, y, color, false);
    }

    /**
     * Half-open bounds, so adjacent rows never both contain one point.
     */
    private boolean contains(int x, int y, int w, int h, double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * Looks up waystones:yellow_sharestone through class_7923.field_41178 and uses
     * class_1802.field_8192 when the lookup comes back empty.
     */
    private class_1799 shopIcon() {
        class_2960 sharestone = class_2960.method_60655("waystones", "yellow_sharestone");
        class_1792 item = class_7923.field_41178.method_17966(sharestone).orElse(class_1802.field_8192);
        return new class_1799(item);
    }

    /**
     * Text that fits is returned unchanged; otherwise it is cut to maxWidth minus the width of
     * "..." and the ellipsis is appended. Math.max stops the cut width going negative when
     * maxWidth is narrower than the ellipsis.
     */
    private String trim(String text, int maxWidth) {
        if (this.field_22793.method_1727(text) <= maxWidth) {
            return text;
        }
        return this.field_22793.method_27523(text, Math.max(0, maxWidth - this.field_22793.method_1727("..."))) + "...";
    }

    private String blockLocation(int x, int y, int z) {
        return x + " " + y + " " + z;
    }

    /**
     * Locale.ROOT keeps the decimal point a dot for every user locale; 12.345 becomes "12.3".
     */
    private String exactLocation(double x, double y, double z) {
        return String.format(Locale.ROOT, "%.1f %.1f %.1f", x, y, z);
    }

    private enum Mode {
        PLAYER,
        REVIEW
    }

    private enum ButtonStyle {
        PRIMARY,
        SECONDARY,
        DANGER
    }

    /**
     * Every rectangle the screen draws or hit-tests comes from this one record, built fresh by
     * layout(); the detail fields copy the queue's values.
     */
    private record Layout(int x, int y, int w, int h,
                          int contentX, int contentY, int contentW, int contentH, int tabY,
                          int formX, int formY, int formW, int formH,
                          int queueX, int queueY, int queueW, int queueH, int queueTitleY,
                          int detailX, int detailY, int detailW, int detailH, int detailTitleY,
                          int actionX, int actionY, int actionW) {
    }

    private record ReviewColumns(int idX, int idW, int playerX, int playerW,
                                 int shopX, int shopW, int coordsX, int coordsW) {
    }

    /**
     * Draws its own 1 px border and fill in place of the default look; an active PRIMARY button
     * also gets a GOLD line along its top edge, and the message is drawn through method_49604 with
     * a 4 px inset.
     */
    private static final class StyledButton extends class_4185 {

        private final ButtonStyle style;

        private StyledButton(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress, ButtonStyle style) {
            super(x, y, width, height, message, onPress, field_40754);
            this.style = style;
        }

        @Override
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            int border = this.borderColor();
            int fill = !this.field_22763 ? CONTROL_DISABLED : this.method_49606() ? CONTROL_HOVER : CONTROL;
            context.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), border);
            context.method_25294(this.method_46426() + 1, this.method_46427() + 1, this.method_46426() + this.method_25368() - 1, this.method_46427() + this.method_25364() - 1, fill);
            if (this.field_22763 && this.style == ButtonStyle.PRIMARY) {
                context.method_25294(this.method_46426() + 1, this.method_46427() + 1, this.method_46426() + this.method_25368() - 1, this.method_46427() + 2, GOLD);
            }
            this.method_49604(context, class_310.method_1551().field_1772, 4, this.textColor());
        }

        /**
         * Precedence: inactive first, then DANGER, then PRIMARY or method_25370(), then hover; an
         * inactive DANGER button therefore gets BORDER_SOFT, not RED.
         */
        private int borderColor() {
            if (!this.field_22763) {
                return BORDER_SOFT;
            }
            if (this.style == ButtonStyle.DANGER) {
                return RED;
            }
            if (this.style == ButtonStyle.PRIMARY || this.method_25370()) {
                return GOLD;
            }
            return this.method_49606() ? GOLD_DARK : BORDER;
        }

        /**
         * Same precedence as borderColor: inactive text is muted for every style, DANGER is red,
         * PRIMARY is gold, and SECONDARY uses the primary text colour.
         */
        private int textColor() {
            if (!this.field_22763) {
                return TEXT_MUTED;
            }
            if (this.style == ButtonStyle.DANGER) {
                return RED;
            }
            return this.style == ButtonStyle.PRIMARY ? GOLD : TEXT_PRIMARY;
        }
    }
}
