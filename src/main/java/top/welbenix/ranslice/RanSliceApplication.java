/*
 * Boots the Spring application and, once the context is up, starts the socket state machine loop
 * through AsyncService. Because of @EnableAsync, that @Async call runs on an executor thread, so
 * run returns and startup completes even though the loop never ends.
 */
package top.welbenix.ranslice;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableAsync;

import top.welbenix.ranslice.service.AsyncService;

@ComponentScan(basePackages = { "top.welbenix.ranslice.controller", "top.welbenix.ranslice.service", "top.welbenix.ranslice.utils","org.springframework.statemachine" })

@SpringBootApplication
@EnableAsync
public class RanSliceApplication implements CommandLineRunner {
	@Autowired
	public AsyncService asyncTaskService;
	public static void main(String[] args) throws Exception {
		SpringApplication.run(RanSliceApplication.class, args);
    }
	
	@Override
	public void run(String... args) throws Exception {
		asyncTaskService.startSocketFSM();
	}
}
