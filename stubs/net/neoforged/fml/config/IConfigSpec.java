// Stand-in for FML's IConfigSpec (plain host stand-in written from the mod's callers).
package net.neoforged.fml.config;

public interface IConfigSpec {
}
