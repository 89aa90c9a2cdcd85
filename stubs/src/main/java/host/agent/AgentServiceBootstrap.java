// Stand-in for the bootstrap of Forge's mixin service: names the agent's service to the Mixin library.
package host.agent;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class AgentServiceBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "cet_tweaks host agent";
    }

    @Override
    public String getServiceClassName() {
        return AgentMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
