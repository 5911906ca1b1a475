/* Placeholder: MeetUp client script (meetupfactory.js); it runs in the host's web client framework, which is not part of this project. */
