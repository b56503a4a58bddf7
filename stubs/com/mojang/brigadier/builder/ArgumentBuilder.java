// Stand-in for Brigadier (the command library of Minecraft 1.21.5), so this mod builds and runs here.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A node of the command tree; a child added under the name of an existing one is merged into it. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Command<S> command;

    protected abstract T getThis();

    /** The literal, or the argument's name. */
    protected abstract String name();

    public T then(ArgumentBuilder<S, ?> child) {
        for (ArgumentBuilder<S, ?> existing : arguments) {
            if (existing.getClass() == child.getClass() && existing.name().equals(child.name())) {
                if (child.command != null) existing.command = child.command;
                child.arguments.forEach(existing::then);
                return getThis();
            }
        }
        arguments.add(child);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    public Collection<ArgumentBuilder<S, ?>> getArguments() {
        return arguments;
    }
}
