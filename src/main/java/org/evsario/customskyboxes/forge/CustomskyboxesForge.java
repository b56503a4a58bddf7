/*
 * Declares the mod entry point; its constructor passes the mod event bus to client setup only on
 * the client distribution, so servers register nothing.
 */
package org.evsario.customskyboxes.forge;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod("customskyboxes")
public final class CustomskyboxesForge {
	public CustomskyboxesForge() {
		if (FMLEnvironment.dist == Dist.CLIENT) {
			CustomskyboxesForgeClient.init(FMLJavaModLoadingContext.get().getModEventBus());
		}
	}
}
