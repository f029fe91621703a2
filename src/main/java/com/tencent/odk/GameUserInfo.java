/*
 * Holds a game user's account, world, guild and level as strings that are set once by the
 * constructor and read back through getters.
 */
package com.tencent.odk;

/**
 * 游戏用户信息：账号、大区、公会和等级
 */
public class GameUserInfo {
    private String account;
    private String worldId;
    private String guildId;
    private String level;

    /**
     * Values are stored as given, without checks, so any of them may be null.
     */
    public GameUserInfo(String account, String worldId, String guildId, String level) {
        this.account = account;
        this.worldId = worldId;
        this.guildId = guildId;
        this.level = level;
    }

    public String getAccount() {
        return account;
    }

    public String getWorldId() {
        return worldId;
    }

    public String getGuildId() {
        return guildId;
    }

    public String getLevel() {
        return level;
    }
}
