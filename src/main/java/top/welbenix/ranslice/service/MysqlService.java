/*
 * A thin service that forwards flow lookups, all rows or rows by RNTI, to FlowRepository and
 * returns the repository's results unchanged to the controller.
 */
package top.welbenix.ranslice.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import top.welbenix.ranslice.utils.Flow;
import top.welbenix.ranslice.utils.FlowRepository;

@Service
public class MysqlService {
	@Autowired
	FlowRepository flowRepository;
	public List<Flow> getAll() {
		return flowRepository.findAll();
	}
	public List<Flow> getAllByRNTI(int rnti) {
		return flowRepository.findByRNTI(rnti);
	}
	public Flow getMainFlowByRNTI(int rnti) {
		
		return flowRepository.findMainFlowByRNTI(rnti);
	}
	

}
