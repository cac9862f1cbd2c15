package com.ixsavel.radio.dto;

/**
 * Represents a user on a social network, together with the social network it is on.
 * Posted items can be found in {@link SocialNetworkItem}
 */

public class SocialNetworkUser {
	private String username;
	private SocialNetwork network;

	/**
	 * Either field can be replaced later through its setter, and null is accepted for both.
	 */
	public SocialNetworkUser(String username, SocialNetwork network) {
		this.username = username;
		this.network = network;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public SocialNetwork getNetwork() {
		return network;
	}

	public void setNetwork(SocialNetwork network) {
		this.network = network;
	}

	@Override
	public String toString() {
		// The username is quoted; the network uses its own toString.
		return "SocialNetworkUser{" +
				"username='" + username + '\'' +
				", network=" + network +
				'}';
	}
}
