// Stand-in for Create's KineticNetwork: the block entities fed from one rotation source.
package com.simibubi.create.content.kinetics;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.LinkedHashSet;
import java.util.Set;

public class KineticNetwork {
    private final Set<KineticBlockEntity> members = new LinkedHashSet<>();

    public void add(KineticBlockEntity be) {
        members.add(be);
    }

    public void remove(KineticBlockEntity be) {
        members.remove(be);
    }

    public Set<KineticBlockEntity> members() {
        return Set.copyOf(members);
    }
}
