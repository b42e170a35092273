// Stand-in for the recipe viewer: loads the plugins and records their transfer handlers.
package mezz.jei.library.load;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.fml.ModLoader;

public final class PluginLoader {
    public record TransferHandler(Class<?> menuClass, MenuType<?> menuType, RecipeType<?> recipeType,
                                  int recipeSlotStart, int recipeSlotCount, int inventorySlotStart, int inventorySlotCount) {}

    public static final List<IModPlugin> PLUGINS = new ArrayList<>();
    public static final List<TransferHandler> TRANSFER_HANDLERS = new ArrayList<>();

    private PluginLoader() {}

    public static List<TransferHandler> load() {
        PLUGINS.clear();
        TRANSFER_HANDLERS.clear();
        IRecipeTransferRegistration registration = new IRecipeTransferRegistration() {
            @Override
            public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(Class<? extends C> menuClass,
                    MenuType<C> menuType, RecipeType<R> recipeType, int recipeSlotStart, int recipeSlotCount,
                    int inventorySlotStart, int inventorySlotCount) {
                TRANSFER_HANDLERS.add(new TransferHandler(menuClass, menuType, recipeType,
                    recipeSlotStart, recipeSlotCount, inventorySlotStart, inventorySlotCount));
            }
        };
        for (Class<?> type : ModLoader.scan(JeiPlugin.class)) {
            try {
                IModPlugin plugin = (IModPlugin) type.getDeclaredConstructor().newInstance();
                PLUGINS.add(plugin);
                // Only this hook is called here, while JEI also calls each plugin's other
                // registration hooks as it loads.
                plugin.registerRecipeTransferHandlers(registration);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot load plugin " + type.getName(), e);
            }
        }
        return TRANSFER_HANDLERS;
    }
}
