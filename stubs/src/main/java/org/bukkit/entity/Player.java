/*
 * Stand-in for a Bukkit player (org.bukkit.entity.Player). A player holds a permission when op,
 * and each message sent to it prints as "[<name>] <text>".
 */
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends LivingEntity implements CommandSender {

    private final String name;
    private final PrintStream out;
    private boolean op;

    public Player(String name, World world, PrintStream out) {
        super(world);
        this.name = name;
        this.out = out;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }
}
