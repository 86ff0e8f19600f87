// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.UUID;

public class Player {
    private final GameProfile profile;

    /**
     * Needs only a profile, unlike Minecraft's.
     */
    public Player(GameProfile profile) { this.profile = profile; }

    public UUID m_20148_() { return profile.id(); }

    public GameProfile m_36316_() { return profile; }
}
