package com.jallera.kit.commons;

/**
 * Déclaration des constantes...
 * <p>
 */
public class Consts {

	/** Préfixe pour tous les objets VDOC.KIT. */
	public static final String KIT_PREFIX = "vdoc.kit.";

	/** Nom du champ entrée/source.. */
	public static final String SOURCE_FIELD_NAME = "source-field-name";

	/** Contexte de script. */
	public interface ScriptContext {

		/** Modules. */
		public interface Modules {

			/** IPortalModule. */
			public static final String IPORTALMODULE = "iPortalModule";

			/** iDirectoryModule. */
			public static final String IDIRECTORYMODULE = "iDirectoryModule";

			/** iProjectModule. */
			public static final String IPROJECTMODULE = "iProjectModule";

			/** iWorkflowModule. */
			public static final String IWORKFLOWMODULE = "iWorkflowModule";

		}

	}

	/**
	 * Relation entre des utilisateurs.
	 */
	public enum Relationship {

		/** Assistant. */
		ASSISTANT,
		/** Manager. */
		MANAGER,
		/** Manager hiérarchique. */
		HIERARCHICAL_MANAGER,
		/** Quelque soit le type d'assistant hiérarchique. */
		ANY_MANAGER,
	}

	/**
	 * Interface pour le navigateur JSON.
	 */
	public interface Navigator {

		/**
		 * Nombre maximum d'évènements.
		 */
		static final int MAX_NB_OF_EVENTS = 5000;
	}

	/**
	 * Connecteurs communs.
	 */
	public interface Connectors {

		/** &Connections.database / SQL. */
		String DATABASE = "database";
		/** &Connections.wellavan-document. */
		String WELLAVAN_DOCUMENT = "wellavan-document";

	}

	/**
	 * Propriétés communes.
	 */
	public interface IProperty {

		/**
		 * Propriétés systèmes.
		 */
		public interface System {

			/**
			 * Statut du document.
			 */
			public static final String DOCUMENTSTATE = "DocumentState";

			/**
			 * Statut du processus.
			 */
			public static final String PROCESSSTATE = "ProcessState";

		}

	}

}
