// Stand-in of Minecraft 1.20.1 (LivingEntity, with Forge's living events) for running the add-on
// here: health, attributes, effects that count down, hurt and death.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    private boolean dead;
    private int deathTime;
    private LivingEntity lastHurtMob;
    private LivingEntity lastHurtByMob;
    private ItemStack mainHand = ItemStack.f_41583_;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        for (Attribute attribute : Attributes.ALL) {
            attributes.put(attribute, new AttributeInstance(type.attributeDefault(attribute), () -> m_21153_(health)));
        }
        this.health = m_21233_();
    }

    @Override
    public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        super.tick();
        // A dead mob stays in its level, not alive, for 20 ticks of death time, then leaves it.
        if (dead) {
            if (++deathTime >= 20) {
                m_146870_();
            }
            return;
        }
        for (MobEffectInstance instance : new ArrayList<>(effects.values())) {
            if (!m_6084_()) {
                return;
            }
            if (!instance.tick(this)) {
                effects.remove(instance.getEffect(), instance);
            }
        }
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && !dead && health > 0.0F;
    }

    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance old = effects.get(instance.getEffect());
        // Keeps the higher amplifier, or on a tie the longer duration, and drops the other; the
        // game also keeps a weaker but longer effect hidden, to resume when the stronger one ends.
        if (old != null && (old.getAmplifier() > instance.getAmplifier()
                || old.getAmplifier() == instance.getAmplifier() && old.m_19557_() >= instance.m_19557_())) {
            return false;
        }
        effects.put(instance.getEffect(), instance);
        return true;
    }

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        return effects.remove(effect) != null;
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double m_21133_(Attribute attribute) {
        return attributes.get(attribute).getValue();
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public float m_21223_() {
        return health;
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public ItemStack m_21205_() {
        return mainHand;
    }

    public void setMainHandItem(ItemStack stack) {
        this.mainHand = stack;
    }

    public LivingEntity m_21214_() {
        return lastHurtMob;
    }

    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6084_() || m_9236_().m_5776_() || isInvulnerableTo(source)) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) {
            return false;
        }
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            attacker.lastHurtMob = this;
        }
        // The event's amount comes straight off health, with no armor, no immunity ticks after a
        // hit and no totem check, all of which the game applies.
        m_21153_(health - hurt.getAmount());
        if (health <= 0.0F) {
            die(source);
        }
        return true;
    }

    @Override
    public void m_6074_() {
        m_6469_(m_269291_().genericKill(), Float.MAX_VALUE);
    }

    public void die(DamageSource source) {
        if (dead) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            m_21153_(1.0F);
            return;
        }
        dead = true;
        List<ItemEntity> drops = new ArrayList<>();
        // Drops only a copy of the main-hand stack; the game's drops come from loot tables and
        // equipment drop chances.
        if (!mainHand.m_41619_()) {
            drops.add(new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), mainHand.m_41777_()));
        }
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            for (ItemEntity drop : event.getDrops()) {
                m_9236_().m_7967_(drop);
            }
        }
    }
}
