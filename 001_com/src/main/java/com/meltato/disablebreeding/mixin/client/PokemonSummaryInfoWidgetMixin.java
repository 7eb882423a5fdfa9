/*
 * Adds Cobbreeding's ToggleNeuterButton to Cobblemon's summary InfoWidget when the widget does not
 * already hold one, working only through reflection. After each method_48579 call it reads the
 * widget's position, width and pokemon. It then creates, registers and caches one button per
 * Pokemon object, moving the cached one on later calls and drawing it itself. Every reflective
 * helper swallows its errors and returns a sentinel or null, or does nothing.
 */
package com.meltato.disablebreeding.mixin.client;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collection;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com/cobblemon/mod/common/client/gui/summary/widgets/screens/info/InfoWidget", priority = 1000)
public abstract class PokemonSummaryInfoWidgetMixin {
    /**
     * The button this mixin built and the Pokemon object it was built for; together they decide
     * between reuse and rebuild.
     */
    @Unique private Object meltato$neuterButton;
    @Unique private Object meltato$neuterButtonPokemon;

    @Inject(at = @At("TAIL"), method = "method_48579")
    private void meltato$addNeuterButton(
            class_332 context,
            int mouseX,
            int mouseY,
            float delta,
            CallbackInfo ci
    ) {
        // Integer.MIN_VALUE marks a failed reflective lookup; fall back to the field.
        int x = invokeIntNoArgs(this, "method_46426");
        int y = invokeIntNoArgs(this, "method_46427");
        if (x == Integer.MIN_VALUE) {
            x = invokeIntFieldNoArg(this, "x");
        }
        if (y == Integer.MIN_VALUE) {
            y = invokeIntFieldNoArg(this, "y");
        }

        // A failed lookup gives 0, which puts the button at x itself.
        int width = getStaticIntField("com.cobblemon.mod.common.client.gui.summary.widgets.screens.info.InfoWidget", "WIDTH");
        Object pokemon = getObjectField(this, "pokemon");
        if (pokemon == null) {
            return;
        }

        // Stops when a ToggleNeuterButton other than the cached one is already a child, so the
        // widget does not show two.
        if (hasCobbreedingNeuterButton()) {
            return;
        }

        // With x 0 and width 150, 150 / 1.17 is about 128.2 and the cast gives a buttonX of 128.
        int buttonX = (int) (x + (width / 1.17f));

        Object button = meltato$neuterButton;
        // Reuse is by identity: the same Pokemon object keeps its button and only moves it, while
        // a different object, even an equal one, builds a new 19 by 19 button.
        if (button != null && meltato$neuterButtonPokemon == pokemon) {
            trySetPosition(button, buttonX, y);
        } else {
            button = createToggleNeuterButton(buttonX, y, 19, 19, pokemon);
            this.meltato$neuterButton = button;
            this.meltato$neuterButtonPokemon = pokemon;
            // A failed creation stores null, so the next call tries again; a built button is
            // passed to addWidget once, when it is created.
            if (button != null) {
                this.tryAddWidget(button);
            }
        }

        if (button != null) {
            // Since the injection is at TAIL, the button is drawn after the widget's own drawing
            // on every call.
            this.tryInvokeRender(button, context, mouseX, mouseY, delta);
        }
    }

    @Unique
    private void tryAddWidget(Object button) {
        // Invokes the first public method named addWidget with one parameter, inherited ones
        // included; if none exists or the call throws, the button is not registered.
        try {
            for (Method method : this.getClass().getMethods()) {
                if (!method.getName().equals("addWidget") || method.getParameterCount() != 1) {
                    continue;
                }
                method.invoke(this, button);
                return;
            }
        } catch (Throwable ignored) {
        }
    }

    @Unique
    private static int invokeIntNoArgs(Object target, String methodName) {
        // Integer.MIN_VALUE covers both a missing public method and a non-numeric result; the
        // caller tests for it.
        try {
            Method m = target.getClass().getMethod(methodName);
            Object v = m.invoke(target);
            return (v instanceof Number n) ? n.intValue() : Integer.MIN_VALUE;
        } catch (Throwable ignored) {
            return Integer.MIN_VALUE;
        }
    }

    @Unique
    private static int invokeIntFieldNoArg(Object target, String fieldName) {
        try {
            // getDeclaredField sees only fields declared on the runtime class itself, so a field
            // on a superclass reads as Integer.MIN_VALUE.
            var field = target.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(target);
            return (value instanceof Number n) ? n.intValue() : Integer.MIN_VALUE;
        } catch (Throwable ignored) {
            return Integer.MIN_VALUE;
        }
    }

    @Unique
    private static int getStaticIntField(String className, String fieldName) {
        try {
            Class<?> cls = Class.forName(className);
            var field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(null);
            return (value instanceof Number n) ? n.intValue() : 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    @Unique
    private static Object getObjectField(Object target, String fieldName) {
        try {
            // Same declared-field rule; null stands for both a missing field and a field holding
            // null.
            var field = target.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Unique
    private boolean hasCobbreedingNeuterButton() {
        try {
            // Any failure reports false, so this mixin then adds its own button.
            Method getChildren = this.getClass().getMethod("getChildren");
            Object value = getChildren.invoke(this);
            if (value instanceof Collection<?> children) {
                for (Object child : children) {
                    // The button this mixin added through addWidget is not Cobbreeding's own.
                    if (child == null || child == this.meltato$neuterButton) {
                        continue;
                    }
                    // Matches the exact class name, so a subclass of the button does not count.
                    if (child.getClass().getName().equals("ludichat.cobbreeding.gui.ToggleNeuterButton")) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Unique
    private static Object createToggleNeuterButton(int x, int y, int width, int height, Object pokemon) {
        try {
            Class<?> buttonClass = Class.forName("ludichat.cobbreeding.gui.ToggleNeuterButton");
            // Takes the first public constructor with four int parameters and a fifth that accepts
            // the pokemon's runtime class, passing x, y, width, height and pokemon in that order;
            // with no match it returns null.
            for (Constructor<?> ctor : buttonClass.getConstructors()) {
                Class<?>[] p = ctor.getParameterTypes();
                if (p.length != 5) {
                    continue;
                }
                if (p[0] == int.class && p[1] == int.class && p[2] == int.class && p[3] == int.class) {
                    if (pokemon == null) {
                        continue;
                    }
                    if (!(p[4].isAssignableFrom(pokemon.getClass()))) {
                        continue;
                    }
                    return ctor.newInstance(x, y, width, height, pokemon);
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    @Unique
    private static void trySetPosition(Object button, int x, int y) {
        try {
            // Both methods are looked up before either is called, so if one is missing the button
            // keeps its old position on both axes.
            Method setX = button.getClass().getMethod("method_46421", int.class);
            Method setY = button.getClass().getMethod("method_46419", int.class);
            setX.invoke(button, x);
            setY.invoke(button, y);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Tries render (method_25394) first, then renderWidget (method_48579), so either method on the button works.
     */
    @Unique
    private static void tryInvokeRender(Object button, class_332 context, int mouseX, int mouseY, float delta) {
        try {
            Method render = button.getClass().getMethod("method_25394", class_332.class, int.class, int.class, float.class);
            render.invoke(button, context, mouseX, mouseY, delta);
            return;
        } catch (Throwable ignored) {
        }

        try {
            Method renderWidget = button.getClass().getMethod("method_48579", class_332.class, int.class, int.class, float.class);
            renderWidget.invoke(button, context, mouseX, mouseY, delta);
        } catch (Throwable ignored) {
        }
    }
}
