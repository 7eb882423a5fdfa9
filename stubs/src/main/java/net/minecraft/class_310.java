// Stand-in for Minecraft's class_310 (MinecraftClient): one client per modded player of the stand-in host. Each has
// its own screen, client player, task queue and key presses; method_1551 returns the active one. The host drives it
// through clickText, clickAt, typeText, pressKey, sendChatCommand, drawScreen and tick.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import stubhost.HostLog;

public class class_310 {
    // The scaled window size of a 1920x1080 window at GUI scale 3.
    private static final int WIDTH = 640;
    private static final int HEIGHT = 360;
    private static final Map<class_3222, class_310> CLIENTS = new LinkedHashMap<>();
    private static class_310 active;

    public class_437 field_1755;
    public class_746 field_1724;
    public final class_327 field_1772 = new class_327();
    public final class_638 field_1687 = new class_638();
    private final class_320 session;
    private final class_4599 buffers = new class_4599();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private double mouseX = -1;
    private double mouseY = -1;

    // The server opening or closing a menu of a player shows on that player's client.
    static {
        class_3222.menuOpenListener = (player, menu) -> {
            class_310 client = CLIENTS.get(player);
            if (client != null) {
                client.asActive(() -> client.method_1507(class_3929.create(menu, player.method_31548(), player.openMenuTitle())));
            }
        };
        class_3222.menuCloseListener = player -> {
            class_310 client = CLIENTS.get(player);
            if (client != null && client.field_1755 instanceof class_465<?>) {
                client.asActive(() -> client.method_1507(null));
            }
        };
    }

    public class_310(class_3222 player) {
        this.session = new class_320(player.method_7334().getName());
        this.field_1724 = new class_746(player);
        CLIENTS.put(player, this);
        if (active == null) {
            active = this;
        }
    }

    public static class_310 method_1551() {
        return active;
    }

    public static class_310 forPlayer(class_3222 player) {
        return CLIENTS.get(player);
    }

    static List<class_742> players() {
        List<class_742> players = new ArrayList<>();
        CLIENTS.values().forEach(client -> players.add(client.field_1724));
        return players;
    }

    public void disconnect() {
        CLIENTS.remove(field_1724.serverPlayer());
        field_1724 = null;
        if (active == this) {
            active = null;
        }
    }

    public class_634 method_1562() {
        return field_1724 == null ? null : field_1724.field_3944;
    }

    public class_320 method_1548() {
        return session;
    }

    public class_4599 method_22940() {
        return buffers;
    }

    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null) {
            old.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            HostLog.print("[screen " + session.method_1676() + "] " + screen.getClass().getSimpleName() + " \"" + screen.titleText() + "\"");
            screen.method_25423(this, WIDTH, HEIGHT);
        } else if (old != null) {
            HostLog.print("[screen " + session.method_1676() + "] closed");
        }
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        asActive(() -> {
            for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
                task.run();
            }
        });
    }

    // Runs an action of this client with it as the active client, then gives the previous one back.
    public void asActive(Runnable action) {
        class_310 previous = active;
        active = this;
        try {
            action.run();
        } finally {
            active = previous;
        }
    }

    // Every host action ends with the tasks it queued, as the next frame would run them.
    private void act(Runnable action) {
        asActive(action);
        runTasks();
    }

    // A command typed in the chat, with or without its slash.
    public void sendChatCommand(String command) {
        act(() -> method_1562().method_45730(command.startsWith("/") ? command.substring(1) : command));
    }

    public void tick() {
        act(() -> {
            ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
            if (field_1755 != null) {
                field_1755.method_25393();
            }
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        });
    }

    private class_332 render() {
        class_332 context = new class_332();
        asActive(() -> {
            if (field_1755 != null) {
                field_1755.method_25394(context, (int) mouseX, (int) mouseY, 0.0F);
            }
        });
        return context;
    }

    public List<String> drawScreen() {
        return render().texts.stream().map(class_332.DrawnText::line).toList();
    }

    // Clicks the last place the open screen drew this text (an exact match first, else one containing it).
    public boolean clickText(String text) {
        class_332.DrawnText exact = null;
        class_332.DrawnText partial = null;
        for (class_332.DrawnText drawn : render().texts) {
            if (drawn.text().equals(text)) {
                exact = drawn;
            } else if (drawn.text().contains(text)) {
                partial = drawn;
            }
        }
        class_332.DrawnText target = exact != null ? exact : partial;
        if (target == null) {
            return false;
        }
        clickAt(target.x() + 2, target.y() + 4);
        return true;
    }

    public void clickAt(double x, double y) {
        mouseX = x;
        mouseY = y;
        render(); // the frame the click lands on, as the game draws one before any click
        act(() -> {
            if (field_1755 != null) {
                field_1755.method_25402(x, y, 0);
            }
            if (field_1755 != null) {
                field_1755.method_25406(x, y, 0);
            }
        });
    }

    // The mouse wheel turns some notches over a place of the open screen (positive: up), one event per notch.
    public void scrollAt(double x, double y, int notches) {
        mouseX = x;
        mouseY = y;
        for (int i = 0; i < Math.abs(notches); i++) {
            render();
            act(() -> {
                if (field_1755 != null) {
                    field_1755.method_25401(x, y, 0, Math.signum(notches));
                }
            });
        }
    }

    public void typeText(String text) {
        act(() -> text.chars().forEach(c -> {
            if (field_1755 != null) {
                field_1755.method_25400((char) c, 0);
            }
        }));
    }

    // With a screen open the screen gets the key; otherwise it presses the key bindings on that key.
    public void pressKey(int glfwKey) {
        act(() -> {
            if (field_1755 != null) {
                field_1755.method_25404(glfwKey, 0, 0);
            } else {
                class_304.press(this, glfwKey);
            }
        });
    }
}
