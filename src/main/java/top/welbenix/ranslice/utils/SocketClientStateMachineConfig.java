/*
 * Spring state machine configuration for the gNodeB socket connection, with ConnStatusEnum as
 * states and ConnEventEnum as events. The machine starts in UNCONNECTED, and CONNECT moves it to
 * CONNECTING. From there, CONNECT_SUCCESS leads to CONNECTED and CONNECT_FAILED leads back to
 * UNCONNECTED, while UN_CONNECT drops CONNECTED to UNCONNECTED. SocketClientStateMachineListener
 * reacts to these transitions.
 */
package top.welbenix.ranslice.utils;

import java.util.EnumSet;

import org.springframework.context.annotation.Configuration;
import org.springframework.statemachine.config.EnableStateMachine;
import org.springframework.statemachine.config.EnumStateMachineConfigurerAdapter;
import org.springframework.statemachine.config.builders.StateMachineStateConfigurer;
import org.springframework.statemachine.config.builders.StateMachineTransitionConfigurer;

@Configuration
@EnableStateMachine
public class SocketClientStateMachineConfig extends
        EnumStateMachineConfigurerAdapter<ConnStatusEnum, ConnEventEnum> // 指定所有的状态和状态机事件
{
    @Override
    public void configure(StateMachineStateConfigurer<ConnStatusEnum, ConnEventEnum> states)
            throws Exception {
        // Registers every enum value as a state, so each one can serve as a transition source or
        // target.
        states
                .withStates()
                .initial(ConnStatusEnum.UNCONNECTED)
                .states(EnumSet.allOf(ConnStatusEnum.class));
    }

    @Override
    public void configure(StateMachineTransitionConfigurer<ConnStatusEnum, ConnEventEnum> transitions)
            throws Exception {
        // Only these four transitions exist. An event sent in any other state, such as CONNECT
        // while CONNECTED, finds no matching transition and the state does not change.
        transitions
                .withExternal()
                .source(ConnStatusEnum.UNCONNECTED).target(ConnStatusEnum.CONNECTING).event(ConnEventEnum.CONNECT)
                .and()
                .withExternal()
                .source(ConnStatusEnum.CONNECTING).target(ConnStatusEnum.CONNECTED).event(ConnEventEnum.CONNECT_SUCCESS)
                .and()
                .withExternal()
                .source(ConnStatusEnum.CONNECTING).target(ConnStatusEnum.UNCONNECTED).event(ConnEventEnum.CONNECT_FAILED)
                .and()
                .withExternal()
                .source(ConnStatusEnum.CONNECTED).target(ConnStatusEnum.UNCONNECTED).event(ConnEventEnum.UN_CONNECT);
    }
}
