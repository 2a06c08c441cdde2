/*
 * Exposes HTTP endpoints under /api. Slice create, update, delete, UE move and the slice list go
 * straight to GNBService, which returns the gNodeB reply as JSON, or null when disconnected. Flow
 * queries by RNTI go to MysqlService and return Flow entities.
 */
package top.welbenix.ranslice.controller;

import java.io.IOException;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.statemachine.StateMachine;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import top.welbenix.ranslice.service.AsyncService;
import top.welbenix.ranslice.service.GNBService;
import top.welbenix.ranslice.service.MysqlService;
import top.welbenix.ranslice.service.Resources;
import top.welbenix.ranslice.utils.ApplicationHelper;
import top.welbenix.ranslice.utils.ConnEventEnum;
import top.welbenix.ranslice.utils.ConnStatusEnum;
import top.welbenix.ranslice.utils.Flow;

@RestController
@CrossOrigin
public class Test {
	/**
	 * Both values are read while the bean is being built; if gnb.port is not a decimal integer,
	 * parseInt throws and the controller cannot be created.
	 */
	public String host = ApplicationHelper.getPropertyValue("gnb.host");
	public int port = Integer.parseInt(ApplicationHelper.getPropertyValue("gnb.port"));

	private static final Logger log = LoggerFactory.getLogger(Test.class);
	@Autowired
	GNBService gnbService;
	@Autowired
	AsyncService asyncTaskService;
	@Autowired
	Resources res;
	@Autowired
	MysqlService mysqlService;
	@Resource
	StateMachine<ConnStatusEnum, ConnEventEnum> stateMachine;
	
	
	public Test() throws IOException {
	}

	@GetMapping("/api/create")
	public String create(@RequestParam("sid") int sid, @RequestParam("res") int res) throws Exception {
		return gnbService.createSlice(sid, res);
	}
	
	@GetMapping("/api/update")
	public String update(@RequestParam("sid") int sid, @RequestParam("res") int res) throws Exception {
		return gnbService.updateSlice(sid, res);
	}
	
	@GetMapping("/api/delete")
	public String delete(@RequestParam("sid") int sid) throws Exception {
		return gnbService.deleteSlice(sid);
	}
	
	@GetMapping("/api/move")
	public String move(@RequestParam("sid") int sid, @RequestParam("uid") int uid) throws Exception {
		// The service takes the UE ID first, so uid and sid are passed in the reverse of the
		// request-parameter order.
		return gnbService.moveUE(uid, sid);
	}
	
	@RequestMapping("/api/getflow")
	public List<Flow> getUEFlowInfo(@RequestParam("rnti") int rnti) throws Exception {
		System.out.println(mysqlService.getAllByRNTI(rnti));
		return mysqlService.getAllByRNTI(rnti);
	}
	
	@RequestMapping("/api/getmain")
	public Flow getMainFlowInfo(@RequestParam("rnti") int rnti) throws Exception {
		return mysqlService.getMainFlowByRNTI(rnti);
	}
	/**
	 * Besides returning the raw JSON string, this call makes GNBService refresh the UE count and
	 * UE map held in Resources.
	 */
	@RequestMapping("/api/getall")
	public String getAll() throws Exception {
		return gnbService.getAllSlices();
	}
	
	
}
