package com.mellebex.gp.abs;

import com.mellebex.gp.bean.InitializeUpdateResponse;
import com.mellebex.gp.bean.ScpInfo;
import com.mellebex.gp.bean.SessionKey;

import java.io.Serializable;

/**
 * Base for the session key derivations. It holds the static keys and channel settings that the
 * derivation reads.
 */
public abstract class AbsSessionKey implements Serializable {
	private static final long serialVersionUID = 1L;
	protected ScpInfo scpInfo;

	public AbsSessionKey(ScpInfo scpInfo) {
		this.scpInfo = scpInfo;
	}

	public abstract SessionKey generateSessionKey(InitializeUpdateResponse resp) throws ScpException;

}
