// Stand-in of Minecraft 1.20.1 (Level) for running the add-on here: its entities, game rules and
// random source, and the look-ups by class, box and predicate.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class Level implements LevelAccessor {
    /**
     * Fixed seed 1, unlike the game, whose level random source is not fixed.
     */
    public final RandomSource f_46441_ = new RandomSource(1L);
    private final boolean clientSide;
    private final GameRules gameRules = new GameRules();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean m_5776_() {
        return clientSide;
    }

    public GameRules m_46469_() {
        return gameRules;
    }

    public List<Entity> entities() {
        return new ArrayList<>(entities.values());
    }

    /**
     * Always stores the entity and returns true, where Forge's server level posts a join event and
     * may refuse it.
     */
    public boolean m_7967_(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.m_20148_(), entity);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities()) {
            if (type.isInstance(entity) && entity.m_20191_().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = m_6443_(Entity.class, box, filter);
        found.remove(except);
        return found;
    }
}
