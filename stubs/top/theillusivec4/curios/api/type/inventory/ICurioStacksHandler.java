// Stand-in for Curios' ICurioStacksHandler (plain host stand-in written from the mod's callers).
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();
}
