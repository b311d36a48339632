/*
 * Registers every custom payload with NeoForge under one version string, pairing each payload type
 * with its stream codec and a handler. Payloads registered with playToClient are sent by the
 * server and handled on the client; those registered with playToServer are sent by the client and
 * handled on the server. Each handler lambda only forwards the payload and its context to the
 * static handle method of the same class.
 */
package com.bradazo.tlmmaidmanager.network;

import com.bradazo.tlmmaidmanager.network.message.AddWorkBlockPacket;
import com.bradazo.tlmmaidmanager.network.message.AnchorSpiritPacket;
import com.bradazo.tlmmaidmanager.network.message.BackpackContentPacket;
import com.bradazo.tlmmaidmanager.network.message.BatchSetModePacket;
import com.bradazo.tlmmaidmanager.network.message.MaidStatusPacket;
import com.bradazo.tlmmaidmanager.network.message.OpenMaidBackpackPacket;
import com.bradazo.tlmmaidmanager.network.message.OpenMaidGuiPacket;
import com.bradazo.tlmmaidmanager.network.message.OpenPreciseScheduleGuiPacket;
import com.bradazo.tlmmaidmanager.network.message.OpenTabletAugmentPacket;
import com.bradazo.tlmmaidmanager.network.message.OpenTabletFromCuriosPacket;
import com.bradazo.tlmmaidmanager.network.message.OpenTabletGuiPacket;
import com.bradazo.tlmmaidmanager.network.message.OpenTabletStoragePacket;
import com.bradazo.tlmmaidmanager.network.message.OpenWorkBlockUiPacket;
import com.bradazo.tlmmaidmanager.network.message.PreciseAdjustBoundaryPacket;
import com.bradazo.tlmmaidmanager.network.message.PreciseScheduleModePacket;
import com.bradazo.tlmmaidmanager.network.message.PreciseSetAnchorPacket;
import com.bradazo.tlmmaidmanager.network.message.PreciseSetTaskPacket;
import com.bradazo.tlmmaidmanager.network.message.RecallAllMaidsPacket;
import com.bradazo.tlmmaidmanager.network.message.RefreshMaidListPacket;
import com.bradazo.tlmmaidmanager.network.message.RemoteMaidDataPacket;
import com.bradazo.tlmmaidmanager.network.message.RemoveMaidRecordPacket;
import com.bradazo.tlmmaidmanager.network.message.RemoveWorkBlockPacket;
import com.bradazo.tlmmaidmanager.network.message.RenameMaidPacket;
import com.bradazo.tlmmaidmanager.network.message.RequestMaidStatusPacket;
import com.bradazo.tlmmaidmanager.network.message.RequestRemoteMaidDataPacket;
import com.bradazo.tlmmaidmanager.network.message.RequestWorkBlockListPacket;
import com.bradazo.tlmmaidmanager.network.message.ReviveMaidPacket;
import com.bradazo.tlmmaidmanager.network.message.SetMaidConfigPacket;
import com.bradazo.tlmmaidmanager.network.message.SetMaidModePacket;
import com.bradazo.tlmmaidmanager.network.message.StoreAllMaidsPacket;
import com.bradazo.tlmmaidmanager.network.message.StoreMaidPacket;
import com.bradazo.tlmmaidmanager.network.message.SummonAllMaidsPacket;
import com.bradazo.tlmmaidmanager.network.message.SummonMaidPacket;
import com.bradazo.tlmmaidmanager.network.message.SummonStoredMaidPacket;
import com.bradazo.tlmmaidmanager.network.message.SyncMaidListDiffPacket;
import com.bradazo.tlmmaidmanager.network.message.SyncMaidListPacket;
import com.bradazo.tlmmaidmanager.network.message.SyncPreciseSchedulePacket;
import com.bradazo.tlmmaidmanager.network.message.TeleportMaidToWorkBlockPacket;
import com.bradazo.tlmmaidmanager.network.message.WorkBlockListPacket;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Holds only the static registration method and no state.
 */
public class NetworkHandler {
    /**
     * Every payload below is registered under this one version string for the registrar.
     */
    private static final String VERSION = "1.0.0";

    /**
     * Expects the registration event for custom payloads and must run while that event is fired,
     * since that is when the registrar is available.
     */
    public static void registerPacket(RegisterPayloadHandlersEvent event) {
        // All payloads share this registrar, so they all carry the same version.
        PayloadRegistrar registrar = event.registrar(VERSION);

        // --- S2C: Server → Client ---
        registrar.playToClient(
                OpenTabletGuiPacket.TYPE,
                OpenTabletGuiPacket.STREAM_CODEC,
                (packet, context) -> OpenTabletGuiPacket.handle(packet, context)
        );
        // The full list payload; the diff payload below is the one MaidListSync.diffFor builds
        // once a baseline exists.
        registrar.playToClient(
                SyncMaidListPacket.TYPE,
                SyncMaidListPacket.STREAM_CODEC,
                (packet, context) -> SyncMaidListPacket.handle(packet, context)
        );
        // Carries the changed entries and removed UUIDs that MaidListSync.diffFor computes against
        // the player's baseline.
        registrar.playToClient(
                SyncMaidListDiffPacket.TYPE,
                SyncMaidListDiffPacket.STREAM_CODEC,
                (packet, context) -> SyncMaidListDiffPacket.handle(packet, context)
        );
        // The STREAM_CODEC of each payload is used to write it on the sending side and read it on
        // the receiving side, so both sides must share the same class.
        registrar.playToClient(
                BackpackContentPacket.TYPE,
                BackpackContentPacket.STREAM_CODEC,
                (packet, context) -> BackpackContentPacket.handle(packet, context)
        );
        // Registered as client-bound, so this payload is only accepted when it travels from server
        // to client.
        registrar.playToClient(
                WorkBlockListPacket.TYPE,
                WorkBlockListPacket.STREAM_CODEC,
                (packet, context) -> WorkBlockListPacket.handle(packet, context)
        );
        // Each lambda receives the decoded payload and the handler context and forwards both
        // unchanged.
        registrar.playToClient(
                RemoteMaidDataPacket.TYPE,
                RemoteMaidDataPacket.STREAM_CODEC,
                (packet, context) -> RemoteMaidDataPacket.handle(packet, context)
        );
        // Registered in the client-bound group like the payloads above it.
        registrar.playToClient(
                OpenWorkBlockUiPacket.TYPE,
                OpenWorkBlockUiPacket.STREAM_CODEC,
                (packet, context) -> OpenWorkBlockUiPacket.handle(packet, context)
        );
        // The last client-bound payload in this group; MaidStatusPacket is registered separately
        // at the end.
        registrar.playToClient(
                SyncPreciseSchedulePacket.TYPE,
                SyncPreciseSchedulePacket.STREAM_CODEC,
                (packet, context) -> SyncPreciseSchedulePacket.handle(packet, context)
        );

        // --- C2S: Client → Server ---
        registrar.playToServer(
                SummonMaidPacket.TYPE,
                SummonMaidPacket.STREAM_CODEC,
                (packet, context) -> SummonMaidPacket.handle(packet, context)
        );
        // Server-bound payloads are only accepted from the client, and the handler runs on the
        // server side.
        registrar.playToServer(
                SummonAllMaidsPacket.TYPE,
                SummonAllMaidsPacket.STREAM_CODEC,
                (packet, context) -> SummonAllMaidsPacket.handle(packet, context)
        );
        // Like every entry here, this registers the TYPE, codec and handler of one payload class.
        registrar.playToServer(
                RecallAllMaidsPacket.TYPE,
                RecallAllMaidsPacket.STREAM_CODEC,
                (packet, context) -> RecallAllMaidsPacket.handle(packet, context)
        );
        // Each server-bound handler gets the sending player through the context passed to handle.
        registrar.playToServer(
                SetMaidModePacket.TYPE,
                SetMaidModePacket.STREAM_CODEC,
                (packet, context) -> SetMaidModePacket.handle(packet, context)
        );
        // Registered separately from the single-maid variant above, with its own type and codec.
        registrar.playToServer(
                BatchSetModePacket.TYPE,
                BatchSetModePacket.STREAM_CODEC,
                (packet, context) -> BatchSetModePacket.handle(packet, context)
        );
        // Forwards to the static handle method of its own payload class, like every other entry.
        registrar.playToServer(
                SetMaidConfigPacket.TYPE,
                SetMaidConfigPacket.STREAM_CODEC,
                (packet, context) -> SetMaidConfigPacket.handle(packet, context)
        );
        // The order of registration does not decide direction; only the choice between
        // playToServer and playToClient does.
        registrar.playToServer(
                OpenMaidBackpackPacket.TYPE,
                OpenMaidBackpackPacket.STREAM_CODEC,
                (packet, context) -> OpenMaidBackpackPacket.handle(packet, context)
        );
        // Another client-to-server request registered with the same registrar and version.
        registrar.playToServer(
                OpenMaidGuiPacket.TYPE,
                OpenMaidGuiPacket.STREAM_CODEC,
                (packet, context) -> OpenMaidGuiPacket.handle(packet, context)
        );
        // The reply that the server sends back is registered in the client-bound group above as
        // RemoteMaidDataPacket.
        registrar.playToServer(
                RequestRemoteMaidDataPacket.TYPE,
                RequestRemoteMaidDataPacket.STREAM_CODEC,
                (packet, context) -> RequestRemoteMaidDataPacket.handle(packet, context)
        );
        // Client-to-server payload; its codec decides which fields cross the wire.
        registrar.playToServer(
                RenameMaidPacket.TYPE,
                RenameMaidPacket.STREAM_CODEC,
                (packet, context) -> RenameMaidPacket.handle(packet, context)
        );
        // Registered in the server-bound group like the entries around it.
        registrar.playToServer(
                OpenTabletAugmentPacket.TYPE,
                OpenTabletAugmentPacket.STREAM_CODEC,
                (packet, context) -> OpenTabletAugmentPacket.handle(packet, context)
        );
        // Client-to-server payload handled by the static handle method of its own class.
        registrar.playToServer(
                OpenTabletStoragePacket.TYPE,
                OpenTabletStoragePacket.STREAM_CODEC,
                (packet, context) -> OpenTabletStoragePacket.handle(packet, context)
        );
        // Registered like the other server-bound entries in this group.
        registrar.playToServer(
                OpenTabletFromCuriosPacket.TYPE,
                OpenTabletFromCuriosPacket.STREAM_CODEC,
                (packet, context) -> OpenTabletFromCuriosPacket.handle(packet, context)
        );
        // Client-to-server payload whose static handle method receives the player through the
        // context.
        registrar.playToServer(
                RefreshMaidListPacket.TYPE,
                RefreshMaidListPacket.STREAM_CODEC,
                (packet, context) -> RefreshMaidListPacket.handle(packet, context)
        );
        // Client-to-server payload registered with the same version as all the others.
        registrar.playToServer(
                RemoveMaidRecordPacket.TYPE,
                RemoveMaidRecordPacket.STREAM_CODEC,
                (packet, context) -> RemoveMaidRecordPacket.handle(packet, context)
        );
        // Client-to-server payload with its own type and stream codec.
        registrar.playToServer(
                ReviveMaidPacket.TYPE,
                ReviveMaidPacket.STREAM_CODEC,
                (packet, context) -> ReviveMaidPacket.handle(packet, context)
        );
        // The single-maid entry; the bulk variant is registered two entries further down.
        registrar.playToServer(
                StoreMaidPacket.TYPE,
                StoreMaidPacket.STREAM_CODEC,
                (packet, context) -> StoreMaidPacket.handle(packet, context)
        );
        // Client-to-server payload forwarded to its own static handle method.
        registrar.playToServer(
                SummonStoredMaidPacket.TYPE,
                SummonStoredMaidPacket.STREAM_CODEC,
                (packet, context) -> SummonStoredMaidPacket.handle(packet, context)
        );
        // Client-to-server payload registered alongside the single-maid StoreMaidPacket.
        registrar.playToServer(
                StoreAllMaidsPacket.TYPE,
                StoreAllMaidsPacket.STREAM_CODEC,
                (packet, context) -> StoreAllMaidsPacket.handle(packet, context)
        );
        // The matching list is sent back to the client through WorkBlockListPacket, registered in
        // the client-bound group.
        registrar.playToServer(
                RequestWorkBlockListPacket.TYPE,
                RequestWorkBlockListPacket.STREAM_CODEC,
                (packet, context) -> RequestWorkBlockListPacket.handle(packet, context)
        );
        // Client-to-server payload registered like the other server-bound entries.
        registrar.playToServer(
                AddWorkBlockPacket.TYPE,
                AddWorkBlockPacket.STREAM_CODEC,
                (packet, context) -> AddWorkBlockPacket.handle(packet, context)
        );
        // Client-to-server payload registered like the other server-bound entries.
        registrar.playToServer(
                RemoveWorkBlockPacket.TYPE,
                RemoveWorkBlockPacket.STREAM_CODEC,
                (packet, context) -> RemoveWorkBlockPacket.handle(packet, context)
        );
        // Client-to-server payload registered like the other server-bound entries.
        registrar.playToServer(
                TeleportMaidToWorkBlockPacket.TYPE,
                TeleportMaidToWorkBlockPacket.STREAM_CODEC,
                (packet, context) -> TeleportMaidToWorkBlockPacket.handle(packet, context)
        );

        // Starts a run of server-bound payloads; the only client-bound one tied to them is
        // SyncPreciseSchedulePacket above.
        registrar.playToServer(
                OpenPreciseScheduleGuiPacket.TYPE,
                OpenPreciseScheduleGuiPacket.STREAM_CODEC,
                (packet, context) -> OpenPreciseScheduleGuiPacket.handle(packet, context)
        );
        // Client-to-server payload registered with the same registrar and version.
        registrar.playToServer(
                PreciseSetTaskPacket.TYPE,
                PreciseSetTaskPacket.STREAM_CODEC,
                (packet, context) -> PreciseSetTaskPacket.handle(packet, context)
        );
        // Client-to-server payload with its own type and codec.
        registrar.playToServer(
                PreciseAdjustBoundaryPacket.TYPE,
                PreciseAdjustBoundaryPacket.STREAM_CODEC,
                (packet, context) -> PreciseAdjustBoundaryPacket.handle(packet, context)
        );
        // Client-to-server payload forwarded to its own static handle method.
        registrar.playToServer(
                PreciseScheduleModePacket.TYPE,
                PreciseScheduleModePacket.STREAM_CODEC,
                (packet, context) -> PreciseScheduleModePacket.handle(packet, context)
        );
        // Client-to-server payload registered like the other server-bound entries.
        registrar.playToServer(
                PreciseSetAnchorPacket.TYPE,
                PreciseSetAnchorPacket.STREAM_CODEC,
                (packet, context) -> PreciseSetAnchorPacket.handle(packet, context)
        );
        // Client-to-server payload; like every entry, it must be registered here before it can be
        // sent or received.
        registrar.playToServer(
                AnchorSpiritPacket.TYPE,
                AnchorSpiritPacket.STREAM_CODEC,
                (packet, context) -> AnchorSpiritPacket.handle(packet, context)
        );

        // The request goes client to server, and its reply type is registered right after it.
        registrar.playToServer(
                RequestMaidStatusPacket.TYPE,
                RequestMaidStatusPacket.STREAM_CODEC,
                (packet, context) -> RequestMaidStatusPacket.handle(packet, context)
        );
        // Registered last, yet as a client-bound payload it works the same as those in the first
        // group.
        registrar.playToClient(
                MaidStatusPacket.TYPE,
                MaidStatusPacket.STREAM_CODEC,
                (packet, context) -> MaidStatusPacket.handle(packet, context)
        );
    }
}
