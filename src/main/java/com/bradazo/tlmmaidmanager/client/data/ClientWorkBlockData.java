/*
 * Holds the client's copy of the work-block list sent by the server. updateList swaps in a copy
 * and bumps a version counter that readers compare to detect a new list.
 */
package com.bradazo.tlmmaidmanager.client.data;

import com.bradazo.tlmmaidmanager.network.message.WorkBlockListPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户端侧缓存的工位方块列表。
 * <p>
 * 纯静态数据容器，非线程安全。
 */
public final class ClientWorkBlockData {

    private static List<WorkBlockListPacket.Entry> workBlocks = new ArrayList<>();

    /** 数据版本号，每次更新递增。 */
    private static long version = 0;

    private ClientWorkBlockData() {}

    /**
     * 更新工位方块列表。
     *
     * @param list 新的工位方块列表
     */
    public static void updateList(List<WorkBlockListPacket.Entry> list) {
        // A shallow copy, reassigned rather than mutated, so a list returned earlier by
        // getWorkBlocks keeps its old contents.
        workBlocks = new ArrayList<>(list);
        version++;
    }

    /**
     * 获取当前缓存的工位方块列表。
     *
     * @return 工位方块列表
     */
    public static List<WorkBlockListPacket.Entry> getWorkBlocks() {
        return workBlocks;
    }

    /**
     * 获取数据版本号。
     *
     * @return 版本号
     */
    public static long getVersion() {
        return version;
    }
}
