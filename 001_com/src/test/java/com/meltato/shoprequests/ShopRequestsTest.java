/*
 * Tests shop sharestone requests from the player's side and the reviewer's side, through chat
 * commands and through screens. A player runs /requestshop with a name, then confirms or cancels.
 * Reviewers with op level 2 or the shoprequests.review permission can list, view, teleport to,
 * accept or deny requests. Requests are saved to config/meltato/shop/requests.json and read back
 * after a restart or a module reload. Accepting a request places a yellow sharestone at the
 * requested block, which then appears in the world's waystones.dat.
 */
package com.meltato.shoprequests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import com.meltato.example.boot.ExampleHost;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShopRequestsTest {
    /**
     * The request position 10.5 64 -3.25 is printed with two decimals.
     */
    private static final String AT = " at 10.50 64.00 -3.25 in minecraft:overworld";

    private static boolean printed(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    /** Alice asks for "My Shop" at 10.5 64 -3.25 and "Other" at 20 70 5; Bob (op 2) reviews. */
    private static ExampleHost twoRequests(Path run) throws Exception {
        ExampleHost host = ExampleHost.start(run, Set.of());
        host.run("join Alice", "tp 10.5 64 -3.25", "/requestshop My Shop", "/requestshop confirm",
                "tp 20 70 5", "/requestshop Other", "/requestshop confirm", "join Bob", "op 2");
        return host;
    }

    @Test
    void aRequestShowsItsPlaceAndConfirmTellsTheReviewers(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Bob", "op 2", "join Alice", "tp 10.5 64 -3.25");
            // The extra spaces are collapsed and trimmed, so the name becomes "My Shop".
            List<String> out = host.run("/requestshop   My   Shop ");
            assertTrue(printed(out, "[chat Alice] Request a yellow Shop Sharestone named \"My Shop\"" + AT + "?"));
            assertTrue(printed(out, "[chat Alice] [Confirm] [Cancel]"));
            out = host.run("/requestshop confirm");
            assertTrue(printed(out, "[chat Alice] Shop Sharestone request #1 submitted."));
            // Bob, opped to level 2, receives the reviewer notice with the name and place.
            assertTrue(printed(out, "[chat Bob] [Shop Request] Alice requested \"My Shop\"" + AT + " [Review]"));
            out = host.run("/requestshop Other", "/requestshop cancel", "/requestshop confirm");
            assertTrue(printed(out, "[chat Alice] Shop Sharestone request canceled."));
            // After the cancel, no request is waiting, so the confirm has nothing to submit.
            assertTrue(printed(out, "[chat Alice] You do not have a shop request waiting for confirmation."));
        }
    }

    @Test
    void aThirdPendingRequestWaitsUntilOneIsReviewed(@TempDir Path run) throws Exception {
        try (ExampleHost host = twoRequests(run)) {
            host.run("as Alice", "/requestshop Third");
            // Alice already has two pending requests, so the third cannot be confirmed.
            assertTrue(printed(host.run("/requestshop confirm"), "You can only have 2 pending shop requests at a time."));
            host.run("as Bob", "/requestshop deny 1", "as Alice");
            // Denying #1 frees a slot; the new request is #3, so request numbers are not reused.
            assertTrue(printed(host.run("/requestshop confirm"), "[chat Alice] Shop Sharestone request #3 submitted."));
        }
    }

    @Test
    void namesAreTrimmedAndCollapsedBeforeTheLengthCheck(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Alice");
            String name = "x".repeat(126) + "   y";
            // The raw name is 130 characters, but it collapses to 126 + 2 = 128, so it passes the
            // check.
            assertTrue(printed(host.run("/requestshop " + name), "named \"" + "x".repeat(126) + " y\""));
            assertTrue(printed(host.run("/requestshop " + "x".repeat(129)), "Shop name must be 128 characters or less."));
        }
    }

    @Test
    void reviewersListViewTeleportAcceptAndDeny(@TempDir Path run) throws Exception {
        try (ExampleHost host = twoRequests(run)) {
            List<String> out = host.run("/requestshop list");
            assertTrue(printed(out, "[chat Bob] Pending shop sharestone requests: 2"));
            assertTrue(printed(out, "[chat Bob] #1 My Shop by Alice [View]"));
            assertTrue(printed(out, "[chat Bob] #2 Other by Alice [View]"));
            out = host.run("/requestshop view 1");
            assertTrue(printed(out, "[chat Bob] Coords: 10.50 64.00 -3.25 in minecraft:overworld"));
            assertTrue(printed(out, "[chat Bob] [TP] [Accept] [Deny] [Back to List]"));
            assertTrue(printed(host.run("/requestshop tp 2"), "[chat Bob] Teleported to shop request #2: Other"));
            // "here" previews a request at Bob's position after the teleport, and the cancel drops
            // that preview.
            assertTrue(printed(host.run("/requestshop here", "/requestshop cancel"), "at 20.00 70.00 5.00 in minecraft:overworld"));

            // The sharestone fills 10 64 -4, the request's block position (floor of -3.25 is -4),
            // and the block above it, so ore at 10 65 -4 blocks the placement.
            host.run("place minecraft:iron_ore 10 65 -4");
            assertTrue(printed(host.run("/requestshop accept 1"),
                    "Could not place shop sharestone: Requested block space is occupied at 10 64 -4."));
            host.run("break 10 65 -4");
            out = host.run("/requestshop accept 1");
            assertTrue(printed(out, "[chat Alice] Your Shop Sharestone request \"My Shop\" was accepted."));
            assertTrue(printed(out, "[chat Bob] Accepted shop request #1 and placed yellow sharestone: My Shop"));
            // Both blocks of the placed sharestone are checked.
            assertEquals(2, host.run("block 10 64 -4", "block 10 65 -4").stream()
                    .filter(line -> line.equals("[host] block waystones:yellow_sharestone")).count());
            assertTrue(printed(host.run("/requestshop deny 2"), "[chat Alice] Your Shop Sharestone request \"Other\" was denied."));
            assertTrue(printed(host.run("/requestshop list"), "No pending shop sharestone requests."));
            host.run("stop");
            // Stopping the host saves the world; ISO-8859-1 decodes any byte, so the raw file can
            // be searched for the name.
            assertTrue(new String(Files.readAllBytes(run.resolve("world/data/waystones.dat")), StandardCharsets.ISO_8859_1).contains("My Shop"));
        }
    }

    @Test
    void reviewNeedsThePermissionOrOpLevelTwo(@TempDir Path run) throws Exception {
        try (ExampleHost host = twoRequests(run)) {
            host.run("join Carol");
            for (String command : List.of("list", "view 1", "tp 1", "accept 1", "deny 1")) {
                List<String> out = host.run("/requestshop " + command);
                assertTrue(printed(out, "<--[HERE]"), command);
                // A refused command never reaches the request, so Alice gets no message.
                assertFalse(printed(out, "[chat Alice]"), command);
            }
            assertTrue(printed(host.run("console lp user Carol permission set shoprequests.review true", "/requestshop list"),
                    "[chat Carol] Pending shop sharestone requests: 2"));
        }
    }

    @Test
    void requestsAreKeptAcrossARestartAndReloaded(@TempDir Path run) throws Exception {
        try (ExampleHost host = twoRequests(run)) {
            assertTrue(printed(host.run("restart", "op 2", "/requestshop list"), "[chat Bob] #2 Other by Alice [View]"));
            Path file = run.resolve("config/meltato/shop/requests.json");
            // Marking every request DENIED in the saved file and reloading the shop module leaves
            // none pending.
            Files.writeString(file, Files.readString(file).replace("PENDING", "DENIED"));
            assertTrue(printed(host.run("/meltato reload shop"), "Reloaded MeltaTo module: shop"));
            assertTrue(printed(host.run("/requestshop list"), "No pending shop sharestone requests."));
        }
    }

    @Test
    void theScreenFromTheHubPreviewsAndSubmits(@TempDir Path run) throws Exception {
        try (ExampleHost host = ExampleHost.start(run, Set.of())) {
            host.run("join Bob", "op 2", "join Alice", "tp 10.5 64 -3.25", "/meltato");
            assertTrue(printed(host.run("click Shop Requests"), "[screen Alice] ShopRequestsScreen \"Shop Requests\""));
            // A click in the name box focuses it; the preview comes from the server a few ticks after typing.
            List<String> out = host.run("clickat 50 150", "type My Shop", "tick 10", "screen");
            // The preview shows the block position, the dimension, and the player position to one
            // decimal, so -3.25 appears as -3.3.
            assertTrue(printed(out, "[draw] \"10 64 -4\""));
            assertTrue(printed(out, "[draw] \"minecraft:overworld\""));
            assertTrue(printed(out, "[draw] \"10.5 64.0 -3.3\""));
            out = host.run("click Submit to Staff", "screen");
            assertTrue(printed(out, "[chat Bob] [Shop Request] Alice requested \"My Shop\""));
            assertTrue(printed(out, "[draw] \"Shop Sharestone request #1 submitted.\""));
            // OK clears the form, so the name counter is back at 0 of 128.
            assertTrue(printed(host.run("click OK", "screen"), "[draw] \"0/128\""));
        }
    }

    @Test
    void theScreenOfAReviewerTeleportsAcceptsAndDenies(@TempDir Path run) throws Exception {
        try (ExampleHost host = twoRequests(run)) {
            List<String> out = host.run("/shoprequests", "screen");
            assertTrue(printed(out, "[draw] \"Review Requests (2)\""));
            // The review screen lists the second request with its block coordinates.
            assertTrue(printed(out, "[draw] \"20 70 5\""));
            // Teleporting from the screen closes it, and the following "here" check confirms where
            // Bob ended up.
            assertTrue(printed(host.run("click Other", "click Teleport"), "[screen Bob] closed"));
            assertTrue(printed(host.run("/requestshop here", "/requestshop cancel"), "at 20.00 70.00 5.00"));
            host.run("/shoprequests", "click My Shop");
            // Accept only opens a confirmation step; the request is accepted on "Confirm Accept".
            assertTrue(printed(host.run("click Accept", "screen"), "[draw] \"Confirm Accept\""));
            out = host.run("click Confirm Accept", "screen");
            assertTrue(printed(out, "[chat Alice] Your Shop Sharestone request \"My Shop\" was accepted."));
            // After the accept, one request is left.
            assertTrue(printed(out, "[draw] \"1 pending\""));
            out = host.run("click Deny", "click Confirm Deny", "screen");
            assertTrue(printed(out, "[chat Alice] Your Shop Sharestone request \"Other\" was denied."));
            assertTrue(printed(out, "[draw] \"Review Requests (0)\""));
        }
    }
}
